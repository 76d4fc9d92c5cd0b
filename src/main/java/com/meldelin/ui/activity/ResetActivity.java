/*
 * Resets a password for a phone number after a verification code, using the same presenters and
 * checks as registration with its own layout and messages. Get-code validates the 11-character
 * number, requests a code and starts a 30-second button lockout. The returned signature is later
 * compared with an upper-cased MD5 of the number, the typed code and a fixed suffix. The reset is
 * requested only when the number, code, signature and six-character password all pass. Success
 * closes the screen, and a failed code request unlocks the get-code button.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.bean.CheckCode;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.AccountPresenter;
import com.meldelin.presenter.GetCheckCodePresenter;
import com.meldelin.ui.IGetCheckCodeView;
import com.meldelin.ui.IUserAccountView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

public class ResetActivity extends Activity implements IUserAccountView, IGetCheckCodeView {
    private EditText editPhone, editCode, editPass;
    private TextView getCode, reset,back;
    private GetCheckCodePresenter checkCodePresenter;
    private DialogLoading dialogLoading;
    private AccountPresenter accountPresenter;

    /**
     * Signature from the last code sent; the reset click compares its locally computed signature
     * against this value.
     */
    private String checkCodeSign = "";
    /**
     * 验证码
     */
    private String checkCode;
    /**
     * 手机号码
     */
    private String phoneNum;
    /**
     * 密码
     */
    private String password;
    /**
     * Countdown of the latest code request, kept so that a failure or onDestroy can cancel it.
     */
    private MyTimer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_layout);
        checkCodePresenter = new GetCheckCodePresenter(this, this);
        accountPresenter = new AccountPresenter(this);
        dialogLoading = new DialogLoading(this, R.style.MyDialog);
        // Touching outside the loading dialog does not dismiss it; hideLoading closes it.
        dialogLoading.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        editCode = (EditText) findViewById(R.id.reset_edit_check_code);
        editPass = (EditText) findViewById(R.id.reset_edit_password);
        editPhone = (EditText) findViewById(R.id.reset_edit_phone);
        getCode = (TextView) findViewById(R.id.reset_get_check);
        reset = (TextView) findViewById(R.id.reset_btn);
        back = (TextView) findViewById(R.id.reset_back);

    }

    private void initEvent() {
        getCode.setOnClickListener(clickListener);
        reset.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /**
                 * 返回
                 */
                case R.id.reset_back:
                    finish();
                    break;
                /**
                 * 获取验证码
                 */
                case R.id.reset_get_check:
                    // Stored before the request, so getPhoneNum returns this number while the code
                    // request runs.
                    phoneNum = editPhone.getText().toString().trim();
                    // Exactly 11 characters after trimming is required; any other length shows the
                    // toast and sends nothing.
                    if (phoneNum.length() != 11) {
                        T.showLong(ResetActivity.this, "请输入有效手机号码");
                        return;
                    }
                    checkCodePresenter.getCheckCode();
                    // Each request gets a new 30-second timer ticking every second, which keeps
                    // the button disabled while it counts down.
                    myTimer = new MyTimer(30000, 1000);
                    myTimer.start();
                    break;
                /**
                 * 重置
                 */
                case R.id.reset_btn:
                    // All inputs are captured before validation, so the getters return the values
                    // from this click.
                    phoneNum = editPhone.getText().toString().trim();
                    checkCode = editCode.getText().toString().trim();
                    password = editPass.getText().toString().trim();
                    // Upper-cased MD5 of phone, code and a fixed suffix joined; it must match the
                    // signature stored by handleCheckCodeSuccess.
                    String localSignString = StringUtils.getMd5(phoneNum + checkCode + "CHECK_CODE_SALT_PLACEHOLDER").toUpperCase();
                    // The checks run in order: number, code present, signature, password length.
                    // The first failure toasts and returns before any reset request.
                    if (phoneNum.length() != 11) {
                        T.showLong(ResetActivity.this, "请填写有效手机号码");
                        return;
                    }
                    if (checkCode.length() == 0) {
                        T.showLong(ResetActivity.this, "请输入验证码");
                        return;
                    }
                    if (!localSignString.equals(checkCodeSign)) {
                        T.showLong(ResetActivity.this, "验证码不正确");
                        return;
                    }
                    // At least six characters after trimming; five is rejected.
                    if (password.length() < 6) {
                        T.showLong(ResetActivity.this, "请输入至少6个符号的密码");
                        return;
                    }
                    // Reached only after every check above passes.
                    accountPresenter.reset(ResetActivity.this);
                    break;
            }
        }
    };

    /**
     * 得到手机号码
     *
     * @return 手机号码
     */
    @Override
    public String getAccount() {
        return phoneNum;
    }

    /**
     * 得到当前密码
     *
     * @return 密码
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * 得到手机号码
     *
     * @return 手机号码
     */
    @Override
    public String getPhoneNum() {
        return phoneNum;
    }

    @Override
    public int getType() {
        // Always reports the fixed type 5, where registration reports 1.
        return 5;
    }

    /**
     * 展示进度框
     */
    @Override
    public void showLoading() {
        // The guard keeps repeated calls from showing the dialog twice.
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
            dialogLoading.setMessage("正在重置");
        }
    }

    /**
     * 关闭进度框
     */
    @Override
    public void hideLoading() {
        if (dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 获取验证码成功
     *
     * @param code 验证码
     */
    @Override
    public void handleCheckCodeSuccess(CheckCode code) {
        T.showLong(this, "验证码已发送");
        // Stores the signature that the reset click compares against.
        checkCodeSign = code.getCodeSign();
    }

    /**
     * 获取验证码失败
     *
     * @param errorCode 状态码
     */
    @Override
    public void handleCheckCodeFailed(int errorCode) {
        // -1 is reported as a network error; any other code is shown as a generic failure.
        if (errorCode == -1) {
            T.showLong(this, "网络异常");
        } else {
            T.showLong(this, "验证码获取失败");
        }
        // cancel stops the ticks and the direct onFinish call unlocks the button at once, so
        // another code can be requested right away.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        if (myTimer != null) {
            // Stops the countdown so it no longer updates the button after the activity is gone.
            myTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 重置成功
     *
     * @param accountResult 重置结果
     */
    @Override
    public void handleSuccess(Object accountResult) {
        // The result object is not read; success only shows a toast and closes the screen.
        T.showLong(this, "密码重置成功");
        finish();
    }

    /**
     * 重置失败
     *
     * @param errorCode 状态码
     */
    @Override
    public void handleFailed(int errorCode) {
        // Two separate checks: -1 shows a network message and the not-exist code an account
        // message. Any other code shows nothing.
        if (errorCode == -1) {
            T.showLong(this, "网络异常");
        }
        if (errorCode == HandleError.CODE_USER_NOT_EXIST) {
            T.showLong(this, "账号不存在");
        }

    }

    /**
     * Each tick disables the get-code button and shows the seconds left; finishing re-enables it
     * with its default label.
     */
    class MyTimer extends CountDownTimer {
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            // Integer division truncates, e.g. 9800 ms left shows 9.
            getCode.setText(millisUntilFinished / 1000 + "秒后重试");
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    }


}
