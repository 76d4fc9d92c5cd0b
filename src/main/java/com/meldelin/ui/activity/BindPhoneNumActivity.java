/*
 * Lets the user bind a phone number in two steps: request a verification code, then submit it with
 * the number. A click on the get-code button checks the number, asks GetCheckCodePresenter for a
 * code and starts a 30-second MyTimer that locks that button. The success callback stores a sign,
 * and a bind click only reaches BindPhoneNumberPresenter when an MD5 of number, code and a fixed
 * suffix matches that sign. Both presenters take this activity as their view and read the number,
 * type and uid through its getters. A successful bind returns the number to the caller and closes
 * the screen.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.bean.CheckCode;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.BindPhoneNumberPresenter;
import com.meldelin.presenter.GetCheckCodePresenter;
import com.meldelin.ui.IBindPhoneNumberView;
import com.meldelin.ui.IGetCheckCodeView;
import com.meldelin.util.SPUtils;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

public class BindPhoneNumActivity extends Activity implements IGetCheckCodeView, IBindPhoneNumberView {


    /**
     * Used only by onTouchEvent to dismiss the soft keyboard.
     */
    private InputMethodManager inputMethodManager;

    private EditText phone, checkCode;
    private TextView getCheckCode, bindPhone, cancel;
    /**
     * Captured at click time, so getPhoneNum and getPhoneNumber both report the number from the
     * last click, not the live field text.
     */
    private String phoneNum, code;
    /**
     * Set to 2 on each code request; getType returns it.
     */
    private int type;
    /**
     * Replaced by each successful check-code response, so only the most recently received code can
     * pass the bind check.
     */
    private String checkCodeSign = "";
    private GetCheckCodePresenter checkCodePresenter;
    private ProgressBar progress;
    private BindPhoneNumberPresenter bindPhoneNumberPresenter;
    /**
     * Holds the latest countdown; handleCheckCodeFailed and onDestroy cancel it.
     */
    private MyTimer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_number_activity);
        // Sets the preference file before getUid reads "uid" from it.
        SPUtils.setFileName("sp_user");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        phone = (EditText) findViewById(R.id.bind_phone_number_phone);
        checkCode = (EditText) findViewById(R.id.bind_phone_number_code);
        getCheckCode = (TextView) findViewById(R.id.bind_phone_number_get);
        bindPhone = (TextView) findViewById(R.id.bind_phone_number_bind);
        cancel = (TextView) findViewById(R.id.bind_phone_number_cancel);
        progress = (ProgressBar) findViewById(R.id.bind_phone_number_progress);
        // Each presenter gets this activity as both its Context and its view.
        checkCodePresenter = new GetCheckCodePresenter(this, this);
        bindPhoneNumberPresenter = new BindPhoneNumberPresenter(this, this);
        initEvent();
    }

    /**
     * 统一设置监听器。
     */
    private void initEvent() {
        getCheckCode.setOnClickListener(onClickListener);
        bindPhone.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * 实现点击事件。
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bind_phone_number_get:
                    phoneNum = phone.getText().toString().trim();
                    type = 2;
                    // Only the trimmed length is checked, not the characters. For example, "138
                    // 0013 8000" still holds inner spaces, is 13 characters long and is rejected.
                    if (phoneNum.length() != 11) {
                        T.showShort(BindPhoneNumActivity.this, "请填写有效手机号码！");
                        return;
                    }
                    // The request goes out first, then the countdown starts; onTick disables the
                    // button while it runs.
                    checkCodePresenter.getCheckCode();
                    // Counts down 30000 ms in 1000 ms ticks; onFinish re-enables the button and
                    // restores its label.
                    myTimer = new MyTimer(30000, 1000);
                    myTimer.start();
                    break;
                case R.id.bind_phone_number_bind:
                    phoneNum = phone.getText().toString().trim();
                    // Not trimmed, so any spaces typed into the code field become part of the
                    // hashed input.
                    code = checkCode.getText().toString();
                    if (phoneNum.length() != 11) {
                        T.showShort(BindPhoneNumActivity.this, "请填写有效手机号码！");
                        return;
                    }
                    if (code.length() == 0) {
                        T.showShort(BindPhoneNumActivity.this, "请填写验证码！");
                        return;
                    }
                    // The code is checked on the device. The hex MD5 of number, code and the fixed
                    // suffix, in upper case, must equal the sign from handleCheckCodeSuccess. For
                    // example, 13800138000 with code 1234 hashes "138001380001234" followed by the
                    // suffix.
                    String tempSign = StringUtils.getMd5(phoneNum + code + "CHECK_CODE_SALT_PLACEHOLDER").toUpperCase();
                    if (!tempSign.equals(checkCodeSign)) {
                        T.showShort(BindPhoneNumActivity.this, "验证码不正确！");
                        return;
                    }
                    // Disabled before the request so repeated taps send nothing more;
                    // handleBindFailed re-enables it, and success leaves it off and finishes.
                    bindPhone.setEnabled(false);
                    bindPhoneNumberPresenter.bindPhoneNumber();
                    break;
                case R.id.bind_phone_number_cancel:
                    BindPhoneNumActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no child view consumed, and only when a focused view has a
        // window token to hide the keyboard from.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String getPhoneNum() {
        return this.phoneNum;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public int getUid() {
        // Reads "uid" from the sp_user file with 0 as default; the cast expects the stored value
        // to be an Integer.
        return (Integer) SPUtils.get(this, "uid", 0);
    }

    @Override
    public String getPhoneNumber() {
        return this.phoneNum;
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void handleBindSuccess() {
        T.showLong(BindPhoneNumActivity.this, "绑定成功");
        bindPhone.setEnabled(false);
        Intent ph = new Intent();
        ph.putExtra("phoneNum", phoneNum);
        // Hands the bound number back under "phoneNum" with result code 4102, then closes.
        BindPhoneNumActivity.this.setResult(4102, ph);
        BindPhoneNumActivity.this.finish();
    }

    @Override
    public void handleBindFailed(int errorCode) {
        // Re-enabled for every error code so the user can retry.
        bindPhone.setEnabled(true);
        switch (errorCode) {
            case HandleError.CODE_SQL_ERROR:
                T.showShort(BindPhoneNumActivity.this, "绑定失败");
                break;
            // Token expiry and sign errors open LoginActivity without finishing this screen.
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                Intent loginIntent = new Intent(BindPhoneNumActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case HandleError.CODE_PHONE_ALREADY_BIND:
                T.showLong(BindPhoneNumActivity.this, "该号码已被绑定");
                break;
            case HandleError.CODE_CHECK_CODE_ERROR:
                T.showLong(BindPhoneNumActivity.this, "验证码错误");
                break;
            // Any other code shows no message; only the button is re-enabled.
            default:
                break;
        }
    }

    @Override
    public void handleCheckCodeSuccess(CheckCode code) {
        this.checkCodeSign = code.getCodeSign();
        T.showShort(BindPhoneNumActivity.this, "验证码已发送");
    }

    @Override
    public void handleCheckCodeFailed(int errorCode) {
        T.showShort(BindPhoneNumActivity.this, "验证码获取失败");
        // cancel() does not invoke onFinish(), so it is called directly to unlock the button and
        // reset its label at once.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks from updating views after the activity is destroyed.
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class so its callbacks can reach the outer getCheckCode button.
     */
    class MyTimer extends CountDownTimer {
        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCheckCode.setEnabled(false);
            // Integer division drops the fraction, e.g. 29500 ms left shows "29秒后重试".
            getCheckCode.setText((millisUntilFinished / 1000) + "秒后重试");
        }

        @Override
        public void onFinish() {
            getCheckCode.setEnabled(true);
            getCheckCode.setText("获取验证码");
        }
    }
}
