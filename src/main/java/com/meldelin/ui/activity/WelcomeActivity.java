/*
 * Runs a paged welcome screen: two image pages followed by a page that holds the login form, all
 * kept in viewList and served by the inner pager adapter. It offers two ways to sign in. Phone
 * plus password is checked locally and then handed to AccountPresenter, which reads the values
 * back through getAccount and getPassword. WeChat starts with WXUtils.sendAuth and continues when
 * an auth broadcast triggers UserLoginPresenter. The status field marks a WeChat attempt in
 * progress. On success, either route stores session values in preferences and moves to
 * HomePageActivity, finishing this screen.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.R;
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

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements IUserLoginView, IUserAccountView {
    private ViewPager mViewPager;
    private List<View> viewList;
    private UserLoginPresenter loginPresenter;
    private DialogLoading dialogLoading;

    private ImageView weChat;
    private TextView login;
    private TextView register;
    private EditText editPhone;
    private EditText editPass;
    private String phoneNum;
    private String password;
    private AccountPresenter accountPresenter;
    private AccountResult accountResult;
    private ImageView help;

    /**
     * 0 when idle, 1 once the WeChat button has been tapped; handleLoginFailed sets it back to 0,
     * and onResume reads it.
     */
    private int status = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        SPUtils.setFileName("sp_user");

        mViewPager = (ViewPager) this.findViewById(R.id.welcome_viewpager);
        viewList = new ArrayList<>();

        loginPresenter = new UserLoginPresenter(this, this);
        accountPresenter = new AccountPresenter(this);
        dialogLoading = new DialogLoading(this, R.style.MyDialog);
        dialogLoading.setCanceledOnTouchOutside(false);
        // Each drawable becomes one intro page, so with the login page appended after the loop the
        // pager holds ids.length + 1 = 3 pages.
        int[] ids = new int[]{R.drawable.p1, R.drawable.p2};
        for (int i = 0; i < ids.length; i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.welcome_item, null);
            // The close button on every intro page skips straight to LoginActivity and finishes
            // this activity, so Back does not return to the intro.
            itemView.findViewById(R.id.welcome_item_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent login = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(login);
                    finish();
                }
            });
            ((ImageView) itemView.findViewById(R.id.welcome_item_image)).setImageResource(ids[i]);
            viewList.add(itemView);
        }
        // The login page is added last (index 2) and inflated without a parent, because the
        // adapter attaches it to the pager itself.
        View loginView = LayoutInflater.from(this).inflate(R.layout.login_layout, null);
        viewList.add(loginView);
        weChat = (ImageView) loginView.findViewById(R.id.login_login_wechat);
        login = (TextView) loginView.findViewById(R.id.login_login_btn);
        register = (TextView) loginView.findViewById(R.id.login_register_btn);
        editPhone = (EditText) loginView.findViewById(R.id.login_edit_phone);
        editPass = (EditText) loginView.findViewById(R.id.login_edit_password);
        help = (ImageView) loginView.findViewById(R.id.login_help);
        login.setOnClickListener(clickListener);
        register.setOnClickListener(clickListener);
        help.setOnClickListener(clickListener);

        weChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before sendAuth, so that onResume can tell an attempt was under
                // way when the user comes back. The button stays disabled against repeat taps
                // until handleLoginSuccess or handleLoginFailed(-1/-2) enables it again.
                status = 1;
                weChat.setEnabled(false);
                showLoginLoading();
                WXUtils.sendAuth(WelcomeActivity.this);
            }
        });

        WelcomeAdapter welcomeAdapter = new WelcomeAdapter();
        mViewPager.setAdapter(welcomeAdapter);
        SPUtils.setFileName("sp_user");
        SPUtils.put(this, "firstUse", 1);
        IntentFilter intentFilter = new IntentFilter("com.meldelin.get_auth");
        // Both receivers registered here are unregistered in onDestroy; add or remove them in
        // pairs, or unregisterReceiver will throw.
        registerReceiver(loginReceiver,intentFilter);
        IntentFilter intentFilterCancel = new IntentFilter("com.meldelin.get_auth_cancel");
        registerReceiver(loginCancelReceiver,intentFilterCancel);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_login_btn:
                    phoneNum = editPhone.getText().toString().trim();
                    password = editPass.getText().toString().trim();
                    // Only the length is checked: the trimmed text must have exactly 11
                    // characters, and its content is not validated.
                    if (phoneNum.length() != 11) {
                        T.showLong(WelcomeActivity.this, "请输入有效手机号");
                    } else if (password.length() == 0) {
                        T.showLong(WelcomeActivity.this, "请输入密码");
                    } else {
                        // The presenter gets its credentials through getAccount and getPassword,
                        // so phoneNum and password must be assigned (as above) before this call.
                        accountPresenter.myLogin(WelcomeActivity.this);
                    }
                    break;
                case R.id.login_register_btn:
                    Intent intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.login_help:
                    startActivity(new Intent(WelcomeActivity.this, ResetActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        unregisterReceiver(loginCancelReceiver);
        super.onDestroy();
    }

    /**
     * All pages are built once in onCreate and reused. instantiateItem returns the page view
     * itself as its key, which is why isViewFromObject can compare by identity.
     */
    class WelcomeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view is only detached and stays in viewList, so the same instance, with any text
            // typed into it, is reattached when the page comes back.
            container.removeView(viewList.get(position));
        }
    }

    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The auth broadcast starts the server login; this activity is the presenter's view
            // and supplies the WeChat profile through getUserBean.
            loginPresenter.login();
        }
    };

    BroadcastReceiver loginCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancelled auth is mapped to code -2, which shows the failure toast and enables the
            // WeChat button again.
            handleLoginFailed(-2);
        }
    };

    @Override
    protected void onResume() {
        // If status is still 1 when the activity resumes, a WeChat attempt was left pending. Code
        // -1 clears the flag and enables the button without a toast.
        if(status==1){
            handleLoginFailed(-1);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Whenever the activity stops, the loading dialog opened by the WeChat tap or by the
        // presenters is dismissed.
        hideLoginLoading();
        super.onStop();
    }

    @Override
    public User getUserBean() {
        // Builds the WeChat profile from the preferences file. Prefixing "" turns each stored
        // value into a String, and absent keys fall back to "". Both account and user type are
        // fixed at 1.
        User user = new User();
        SPUtils.setFileName("sp_user");
        user.setOpenid("" + SPUtils.get(this, "openid", ""));
        user.setNickname("" + SPUtils.get(this, "nickname", ""));
        user.setSex("" + SPUtils.get(this, "sex", ""));
        user.setHeadimgurl("" + SPUtils.get(this, "headimgurl", ""));
        user.setAType(1);
        user.setUType(1);
        return user;
    }

    @Override
    public void showLoginLoading() {
        if (!dialogLoading.isShowing())
            dialogLoading.show();
    }

    @Override
    public void hideLoginLoading() {
        if (dialogLoading != null && dialogLoading.isShowing())
            dialogLoading.dismiss();
    }

    @Override
    public void handleLoginSuccess(User user) {
        weChat.setEnabled(true);
        T.showShort(WelcomeActivity.this, "登录成功");
        SPUtils.setFileName("sp_user");
        SPUtils.put(this, "uid", user.getUid());
        SPUtils.put(this, "token", user.getToken());
        // The expiry is multiplied by 1000L, so a value of 7200 is stored as 7200000. The long
        // multiplication keeps large values from overflowing int.
        SPUtils.put(this, "expires", user.getExpires()*1000L);
        SPUtils.put(this, "uType", 1);
        SPUtils.put(this, "aType", 1);
        SPUtils.put(this, "WX", true);
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            finish();

    }

    @Override
    public void handleLoginFailed(int errorCode) {
        // Every failure clears status, so the next onResume does not report the same attempt
        // again.
        status = 0;

        if(errorCode==-1){
            weChat.setEnabled(true);
        }
        if(errorCode==-2){
            T.showLong(this,"登录失败");
            weChat.setEnabled(true);
            DebugLog.i("errorCode= "+errorCode);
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
        // Unlike showLoginLoading, this one also sets the message, and only when the dialog was
        // not already visible.
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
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
    public void handleSuccess(Object o) {
        // Only AccountResult payloads are handled; any other object is ignored and the screen
        // stays put.
        if (o instanceof AccountResult) {
            accountResult = (AccountResult) o;
            SPUtils.put(this, "uid", accountResult.getUid());
            SPUtils.put(this, "expires", accountResult.getExpires());
            SPUtils.put(this, "token", accountResult.getToken());
            SPUtils.put(this, "name", accountResult.getName());
            SPUtils.put(this, "headImage", accountResult.getHeadImage());
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void handleFailed(int errorCode) {
        // -1 means a network problem; the other cases are HandleError codes. A wrong password gets
        // a modal dialog rather than a toast. Any other code shows nothing.
        switch (errorCode) {
            case -1:
                T.showLong(this, "网络异常");
                break;
            case HandleError.CODE_USER_NOT_EXIST:
                T.showLong(this, "账号不存在");
                break;
            case HandleError.CODE_PASSWORD_ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("密码错误，如已绑定手机，请修改密码后登录");
                builder.setPositiveButton("确定", null);
                builder.show();
                break;
        }
    }
}
