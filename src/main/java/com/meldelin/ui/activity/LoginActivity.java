/*
 * Signs a user in, either with a phone number and password or through WeChat authorization, then
 * opens HomePageActivity. On create it restores saved credentials and flags from preferences: it
 * sends a first-time user to WelcomeActivity, or else it may start a password login through
 * AccountPresenter and a WeChat refresh login through UserLoginPresenter. The WeChat flow starts
 * an auth request, and a broadcast either calls loginPresenter.login() or reports a cancel. Both
 * presenters read input back through getAccount, getPassword and getUserBean, and report through
 * the success and failure callbacks, which save the token data.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.application.MeldelinApplication;
import com.meldelin.bean.AccountResult;
import com.meldelin.bean.User;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.AccountPresenter;
import com.meldelin.presenter.UserLoginPresenter;
import com.meldelin.ui.IUserAccountView;
import com.meldelin.ui.IUserLoginView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.DebugLog;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;
import com.meldelin.util.WXUtils;

/**
 * 用户登录，账号密码登录和微信登录
 */
public class LoginActivity extends Activity implements IUserLoginView,IUserAccountView{
	//登录按钮，注册按钮，账号输入框，密码输入框
	private TextView login,register;
	private EditText editPhone,editPass;
	private long expires;
	/**
	 * Set to 1 in onCreate; getUserBean sends it, and the first WeChat login saves it.
	 */
	private int userType;  //默认是1
	private int accountType; //默认是1
	private String phoneNum; //手机号码
	private String password;  //密码
    private DialogLoading dialogLoading;
	/**
	 * True when a saved "WX" flag triggers an automatic WeChat login; it selects which branch of
	 * handleLoginSuccess runs.
	 */
	private boolean refreshLoading=false;  //标志位，是否刷新。默认为false,
	private AccountResult accountResult;
	private UserLoginPresenter loginPresenter;
	private AccountPresenter accountPresenter;
	private  ImageView weChat; //微信登录按钮
	private  ImageView help; //提示
	/**
	 * 1 while a WeChat authorization started from the button is pending; handleLoginFailed resets
	 * it to 0 and onResume checks it.
	 */
	private  int status=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		//创建公用的SharedPreferences对象
        SPUtils.setFileName("sp_user");
		dialogLoading=new DialogLoading(LoginActivity.this,R.style.MyDialog);
		// One dialog serves both login flows, and an outside touch cannot dismiss it while a
		// request runs.
		dialogLoading.setCanceledOnTouchOutside(false);

		DebugLog.i("firstUse= "+(int)SPUtils.get(this, "firstUse", 0));

		loginPresenter=new UserLoginPresenter(this,this);
		accountPresenter=new AccountPresenter(this);

		login=(TextView)findViewById(R.id.login_login_btn);  //登录按钮
		weChat=(ImageView)findViewById(R.id.login_login_wechat); //微信登录图片
		register=(TextView)findViewById(R.id.login_register_btn);
		editPhone=(EditText)findViewById(R.id.login_edit_phone);//手机号码
		editPass=(EditText)findViewById(R.id.login_edit_password);//密码
		help=(ImageView)findViewById(R.id.login_help);
		
		login.setOnClickListener(clickListener); 
		register.setOnClickListener(clickListener); 
		help.setOnClickListener(clickListener); 

        weChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button blocks repeat taps. Cancelling Volley requests tagged
				// "login" stops an earlier request from finishing alongside this flow.
				weChat.setEnabled(false);
				status=1;
				MeldelinApplication.getVolleyQueue().cancelAll("login");
				if( !dialogLoading.isShowing()){
					dialogLoading.show();
				}
				WXUtils.sendAuth(LoginActivity.this);
			}
		});

		//微信登录接口回调
		IntentFilter intentFilter = new IntentFilter("com.meldelin.get_auth");
		// Both receivers are registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		registerReceiver(loginReceiver, intentFilter);

		IntentFilter intentFilterCancel=new IntentFilter("com.meldelin.get_auth_cancel");
		registerReceiver(loginCancelReceiver, intentFilterCancel);

		userType=1;
		accountType=1;

		// With empty-string defaults, the length checks below still work when nothing has been
		// saved yet.
		phoneNum=(String) SPUtils.get(this, "account", "");
		password=(String)SPUtils.get(this, "pass", "");

		editPhone.setText(phoneNum);
		editPass.setText(password);

		// Any firstUse value other than 1 sends the user to the welcome screen. finish() keeps
		// this screen off the back stack.
		if ((int)SPUtils.get(this, "firstUse", 0) != 1) {
			Intent intent=new Intent(LoginActivity.this,WelcomeActivity.class);
			startActivity(intent);
			finish();
		}else{
			//先登录
			if(phoneNum.length()!=0 && password.length()!=0)
			accountPresenter.myLogin(this);
			// This check is independent of the one above, so both logins can start in the same
			// onCreate.
			if((boolean)SPUtils.get(this,"WX",false)){
				refreshLoading = true;
				//防止重复登录
				login.setEnabled(false);
				loginPresenter.login();
			}else{
				refreshLoading=false;
			}
		}

	}

    View.OnClickListener clickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	     	   Intent intent;
	     	   switch(v.getId()){
	     	   case R.id.login_login_btn:  			//账号密码登录

			       // Values go into the fields rather than locals because getAccount and
			       // getPassword return them to the presenter. After trimming, a 10-character
			       // number such as "1380013800" fails the length check, while any non-empty
			       // password passes.
			       phoneNum=editPhone.getText().toString().trim();
				   password=editPass.getText().toString().trim();

			       if(phoneNum.length()!=11){
					   T.showLong(LoginActivity.this,"请输入有效手机号");
				   }else if(password.length()==0){
					   T.showLong(LoginActivity.this,"请输入密码");
				   }else{
					   accountPresenter.myLogin(LoginActivity.this);
				   }
			   break;

		   case R.id.login_register_btn: //注册按钮

			   intent=new Intent(LoginActivity.this,RegisterActivity.class);
			   startActivity(intent);
			   break;

		   case R.id.login_help: 		//提示按钮
			   intent=new Intent(LoginActivity.this,ResetActivity.class);
			   startActivity(intent);
			   break;  
			}    
	    } 
     };


	/**
	 * 微信登录接口回调
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Authorization succeeded, so the server login runs; it builds its request from
			// getUserBean.
			T.showShort(LoginActivity.this,"授权成功");
			// 微信登录接口回调
			loginPresenter.login();
		}
	};
	BroadcastReceiver loginCancelReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Code -2 marks a cancelled authorization. handleLoginFailed only logs it and resets
			// the button and status.
			handleLoginFailed(-2);
		}
	};

    @Override
    protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(loginCancelReceiver);
    }

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog from staying up while another app, such as WeChat, is
		// in front.
		if(dialogLoading.isShowing()){
			dialogLoading.dismiss();
		}
		super.onStop();
	}


	@Override
	public User getUserBean() {
		User user = new User();
		//读取微信授权后保存的用户信息
		SPUtils.setFileName("sp_user");
		// These profile fields are read from preferences, not taken from the broadcast intent.
		user.setOpenid("" + SPUtils.get(this, "openid", ""));
		user.setNickname("" + SPUtils.get(this, "nickname", ""));
		user.setSex("" + SPUtils.get(this, "sex", ""));
		user.setHeadimgurl("" + SPUtils.get(this, "headimgurl", ""));
		user.setAType(userType);
		user.setUType(accountType);
		return user;
	}

	@Override
	public void showLoginLoading() {
		if (!(dialogLoading.isShowing())) {
			dialogLoading.show();
		}
	}
	@Override
	public void hideLoginLoading() {
		if (dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}
	@Override
	public void handleLoginSuccess(User user) {
		// A refresh login saves only the token and the expiry and keeps the stored uid. The expiry
		// is multiplied by 1000L in long arithmetic, so 7200 becomes 7200000.
		if (refreshLoading) {
			SPUtils.setFileName("sp_user");
			// 刷新登录时不保存uid
			SPUtils.put(this, "token", user.getToken());
			SPUtils.put(this, "expires", user.getExpires() * 1000L);
			DebugLog.i("刷新登录");

			Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
			startActivity(intent);
			finish();
			
		} else {
			DebugLog.i("初始登录");
			login.setEnabled(true);
			T.showShort(LoginActivity.this,"登录成功");

			SPUtils.setFileName("sp_user");

			SPUtils.put(this, "uid", user.getUid());
			SPUtils.put(this, "token", user.getToken());
			SPUtils.put(this, "expires", user.getExpires() * 1000L);
			SPUtils.put(this, "uType", userType);
			SPUtils.put(this,"aType", accountType);
			// Saving WX as true makes the next launch run the automatic refresh branch in
			// onCreate.
			SPUtils.put(this,"WX",true);

			Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Returning here with status still 1 is treated as failure -1. That resets status and
		// re-enables the login button without a message.
		if(status==1){
			handleLoginFailed(-1);
		}
		super.onResume();

	}

	@Override
	public void handleLoginFailed(int errorCode) {
		// 网络异常、服务器异常
		status=0;
		login.setEnabled(true);
		// Only -2 is logged and only -3 shows a toast; every code resets status and the login
		// button.
		if(errorCode==-2){
			DebugLog.i("errorCode= "+errorCode);
		}
		if (errorCode == -3) {
			T.showLong(LoginActivity.this,"网络异常，登录失败");
		}
	}

	@Override
	public String getAccount() {
		return phoneNum;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void showLoading() {
		if (!(dialogLoading.isShowing())) {
			dialogLoading.show();
			// The message is set only when the dialog was not already showing.
			dialogLoading.setMessage("正在登录");
		}
	}

	@Override
	public void hideLoading() {

		if (dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}
	@Override
	public void handleSuccess(Object object) {
		//账号密码登录成功回调
		if(object instanceof AccountResult){
			accountResult=(AccountResult) object;
			
			// The phone number and password are saved so that onCreate can fill the inputs and
			// auto-login next time. The expiry is stored as received, without the ×1000 applied in
			// handleLoginSuccess.
			SPUtils.put(this, "account", phoneNum);
			SPUtils.put(this, "pass", password);
			SPUtils.put(this, "uid", accountResult.getUid());
			SPUtils.put(this,"expires",accountResult.getExpires());
			SPUtils.put(this,"token",accountResult.getToken());
			SPUtils.put(this,"name",accountResult.getName());
			SPUtils.put(this,"headImage",accountResult.getHeadImage());

			Intent intent=new Intent(LoginActivity.this,HomePageActivity.class);
	        startActivity(intent);
	        finish();
		}
		
	}
	@Override
	public void handleFailed(int errorCode) {
		// 回调失败
		switch (errorCode) {
		case -1: // 网络连接异常
			T.showLong(LoginActivity.this, "网络异常");
			break;
		case HandleError.CODE_USER_NOT_EXIST: // 账号不存在
			T.showLong(LoginActivity.this, "账号不存在");
			break;
		case HandleError.CODE_PASSWORD_ERROR: // 密码错误
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle("提示");
			builder.setMessage("密码错误，如已绑定手机，请修改密码后登录");
			builder.setPositiveButton("确定",null);
			builder.show();
			break;
		}
	}

}
