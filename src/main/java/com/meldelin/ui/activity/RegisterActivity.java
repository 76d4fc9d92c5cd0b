/*
 * Collects a phone number, a verification code and a password, and registers an account through
 * two presenters that take this activity as their view. Tapping get-code checks that the number
 * has 11 characters, asks the code presenter for a code and starts a 30-second countdown that
 * locks the button. A successful reply stores the code signature. Tapping register recomputes that
 * signature from the number and typed code, and asks the account presenter to register only when
 * it matches and the password is long enough. On success the returned account fields are written
 * to the preferences file.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.bean.AccountResult;
import com.meldelin.bean.CheckCode;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.AccountPresenter;
import com.meldelin.presenter.GetCheckCodePresenter;
import com.meldelin.ui.IGetCheckCodeView;
import com.meldelin.ui.IUserAccountView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.SPUtils;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

public class RegisterActivity extends Activity implements IUserAccountView, IGetCheckCodeView {
    private TextView getCode,register,back;
    private EditText editPhone,editCode,editPass;
    private GetCheckCodePresenter checkCodePresenter;
    private DialogLoading dialogLoading;
    private AccountPresenter accountPresenter;
    /**
     * Signature from the last successful code request; the register click compares its locally
     * computed signature against this value.
     */
    private String checkCodeSign ="";
    /**
     * Reported through getType and never reassigned in this class, so registration always reports
     * 1.
     */
    private int type = 1;

    /**
     * 手机号码
     */
    private String phoneNum;
    /**
     * 验证码
     */
    private String code;
    /**
     * 密码
     */
    private String password;

    private AccountResult accountResult;
    /**
     * Countdown of the most recent code request, kept so that a failed request or onDestroy can
     * cancel it.
     */
    private MyTimer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        //设置文件名字
        SPUtils.setFileName("sp_user");
        // Both presenters receive this activity as their view. The preference file name set just
        // above is in place before handleSuccess writes to it.
        checkCodePresenter = new GetCheckCodePresenter(this,this);
        accountPresenter = new AccountPresenter(this);
        dialogLoading = new DialogLoading(this,R.style.MyDialog);
        // Touching outside the loading dialog does not dismiss it, so it stays until hideLoading
        // closes it.
        dialogLoading.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    /**
     * 初始化view
     */
    private void initView(){
        back = (TextView) findViewById(R.id.register_back);
        editPhone = (EditText) findViewById(R.id.register_edit_phone);
        editCode = (EditText) findViewById(R.id.register_edit_check_code);
        editPass = (EditText) findViewById(R.id.register_edit_password);
        getCode = (TextView) findViewById(R.id.register_get_check);
        register = (TextView) findViewById(R.id.register_btn);
    }

    /**
     *初始化事件
     */
    private void initEvent(){
        back.setOnClickListener(clickListener);
        getCode.setOnClickListener(clickListener);
        register.setOnClickListener(clickListener);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                /**
                 * 获取验证码
                 */
                case R.id.register_get_check:
                    // The number is saved into phoneNum before the request, so getPhoneNum returns
                    // it while the code request is pending.
                    phoneNum = editPhone.getText().toString().trim();
                    // Only the length is checked: exactly 11 characters after trimming. A 10- or
                    // 12-character entry gets the toast and no request is sent.
                    if(phoneNum.length()!=11){
                        T.showLong(RegisterActivity.this,"请输入有效手机号码");
                        return;
                    }
                    checkCodePresenter.getCheckCode();
                    // A new 30000 ms timer with 1000 ms ticks is made for each request. Each tick
                    // keeps the button disabled and shows the whole seconds left, counting down
                    // from about 30.
                    myTimer = new MyTimer(30000,1000);
                    myTimer.start();
                    break;
                /**
                 * 注册
                 */
                case R.id.register_btn:
                    // All three inputs are read before any check, so the getters return what was
                    // typed at this click.
                    phoneNum = editPhone.getText().toString().trim();
                    code = editCode.getText().toString().trim();
                    password = editPass.getText().toString().trim();
                    // Local signature: the MD5 of phone, code and a fixed suffix joined,
                    // upper-cased. It must equal the signature received with the code for
                    // registration to go ahead.
                    String localSignString = StringUtils.getMd5(phoneNum + code + "CHECK_CODE_SALT_PLACEHOLDER").toUpperCase();
                    // The checks run in order: number length, code present, signature match,
                    // password length. The first one that fails shows its toast and returns.
                    if(phoneNum.length()!=11){
                        T.showLong(RegisterActivity.this,"请填写有效手机号码");
                        return;
                    }
                    if(code.length()==0){
                        T.showLong(RegisterActivity.this,"请输入验证码");
                        return;
                    }
                    if(!localSignString.equals(checkCodeSign)){
                        T.showLong(RegisterActivity.this,"验证码不正确");
                        return;
                    }
                    // Passwords shorter than six characters after trimming are rejected; exactly
                    // six passes.
                    if(password.length()<6){
                        T.showLong(RegisterActivity.this,"请输入至少6个符号的密码");
                        return;
                    }
                    accountPresenter.regist(RegisterActivity.this);
                    break;
                /**
                 * 返回
                 */
                case R.id.register_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * 获得当前用户的手机号码
     * @return 手机号码
     */
    @Override
    public String getAccount() {
        return phoneNum;
    }

    /**
     * 得到当前用户输入密码
     * @return 密码
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * 得到当前电话号码
     * @return 得到当前电话号码
     */
    @Override
    public String getPhoneNum() {
        return phoneNum;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     *展示进度框
     */
    @Override
    public void showLoading() {
        // Showing only when hidden makes repeated calls harmless; the message is set once the
        // dialog is up.
        if(!dialogLoading.isShowing()) {
            dialogLoading.show();
            dialogLoading.setMessage("正在注册");
        }
    }

    /**
     * 隐藏进度框
     */
    @Override
    public void hideLoading() {
        if(dialogLoading.isShowing()){
            dialogLoading.dismiss();
        }
    }

    /**
     * 获取验证码成功
     * @param code 验证码
     */
    @Override
    public void handleCheckCodeSuccess(CheckCode code) {
        // Only the signature is kept, not the code; the register click compares against it.
        checkCodeSign = code.getCodeSign();
        T.showLong(this,"验证码已发送");
    }

    /**
     * 获取验证码失败
     * @param errorCode 状态码
     */
    @Override
    public void handleCheckCodeFailed(int errorCode) {
        T.showShort(this, "验证码获取失败");
        // Cancelling stops further ticks, and calling onFinish directly re-enables the button and
        // restores its label at once, so the user can retry without waiting.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        if (myTimer != null) {
            // Stops the countdown so it does not keep updating the button after the activity is
            // destroyed.
            myTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 注册成功后处理
     */
    @Override
    public void handleSuccess(Object result) {
        T.showLong(this, "注册成功");
        // Account fields are stored only when the result is an AccountResult; otherwise only the
        // toast appears. The activity stays open in either case.
        if(result instanceof AccountResult){
            accountResult = (AccountResult) result;
            SPUtils.put(this, "uid", accountResult.getUid());
            SPUtils.put(this, "expires",accountResult.getExpires());
            SPUtils.put(this, "token",accountResult.getToken());
            SPUtils.put(this,"name",accountResult.getName());
        }
    }

    /**
     * 注册失败后处理
     * @param errorCode  状态码
     */
    @Override
    public void handleFailed(int errorCode) {
        // Only the user-existed code shows a message; any other code passes without feedback.
        switch (errorCode){
            case HandleError.CODE_USER_EXISTED:
                T.showLong(this, "账号已存在");
                break;
        }
    }

    /**
     * Drives the get-code button. Each tick disables it and shows the seconds left, and finishing
     * re-enables it with its original label.
     */
    class MyTimer extends CountDownTimer{
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            // Integer division truncates, so 14500 ms left shows 14.
            getCode.setText(millisUntilFinished/1000+"秒后重试");
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    }
}
