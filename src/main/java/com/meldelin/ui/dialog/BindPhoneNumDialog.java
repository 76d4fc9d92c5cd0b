/*
 * Lets the user request a verification code for a phone number and then bind that number. "Get"
 * stores the number and type 2 and calls GetCheckCodePresenter, which reads them back through
 * getPhoneNum and getType; on success the returned code sign is kept. "Bind" computes the sign
 * locally from the number, the entered code and a salt, and calls BindPhoneNumberPresenter only
 * when it matches the stored sign. Bind results go to the OnBindListener that the caller supplied.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.bean.CheckCode;
import com.meldelin.presenter.BindPhoneNumberPresenter;
import com.meldelin.presenter.GetCheckCodePresenter;
import com.meldelin.ui.IBindPhoneNumberView;
import com.meldelin.ui.IGetCheckCodeView;
import com.meldelin.util.SPUtils;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

public class BindPhoneNumDialog extends Dialog implements IGetCheckCodeView, IBindPhoneNumberView {

    private Context context;

    private EditText phone;
    private EditText checkCode;
    private TextView getCheckCode;
    private TextView bindPhone;
    private TextView cancel;
    private GetCheckCodePresenter checkCodePresenter;
    private BindPhoneNumberPresenter bindPhoneNumberPresenter;
    /**
     * Holds the sign from the most recent successful code request; the bind button compares
     * against it.
     */
    private String checkCodeSign = "";
    private String phoneNum;
    private String code;
    private int type;

    private OnBindListener bindListener;

    public BindPhoneNumDialog(Context context) {
        this(context, 0);
    }

    /**
     * The context is kept for toasts, for the presenters and for reading the uid from preferences.
     */
    public BindPhoneNumDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected BindPhoneNumDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_number_activity);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay();
        // The dialog width is the display width minus 56 pixels (1080 gives 1024), and the window
        // is centred.
        lp.width = d.getWidth() - 56;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        phone = (EditText) findViewById(R.id.bind_phone_number_phone);
        checkCode = (EditText) findViewById(R.id.bind_phone_number_code);
        getCheckCode = (TextView) findViewById(R.id.bind_phone_number_get);
        bindPhone = (TextView) findViewById(R.id.bind_phone_number_bind);
        cancel = (TextView) findViewById(R.id.bind_phone_number_cancel);

        // Both presenters receive this dialog as their view; they are created after the fields are
        // bound, as they call back into it.
        checkCodePresenter = new GetCheckCodePresenter(context, this);
        bindPhoneNumberPresenter = new BindPhoneNumberPresenter(context, this);
        initEvent();
    }

    private void initEvent() {
        getCheckCode.setOnClickListener(onClickListener);
        bindPhone.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bind_phone_number_cancel:
                    dismiss();
                    break;
                case R.id.bind_phone_number_bind:
                    phoneNum = phone.getText().toString().trim();
                    // Unlike the phone number, the code is not trimmed, so any surrounding spaces
                    // become part of the hashed input and break the match.
                    code = checkCode.getText().toString();
                    if (phoneNum.length() != 11) {
                        T.showShort(context, "请填写有效手机号码！");
                    } else if (code.length() == 0) {
                        T.showShort(context, "请填写验证码！");
                    } else {
                        // the server's code sign is the upper-case MD5 of phone + code + salt
                        String tempSign = StringUtils.getMd5(phoneNum + code + "CHECK_CODE_SALT_PLACEHOLDER").toUpperCase();
                        // The sign is computed from the number currently in the field. If the
                        // number was edited after requesting a code, the result differs from
                        // checkCodeSign and the bind is refused.
                        if (tempSign.equals(checkCodeSign)) {
                            bindPhoneNumberPresenter.bindPhoneNumber();
                        }else {
                            T.showShort(context,"验证码不正确！");
                        }
                    }
                    break;
                case R.id.bind_phone_number_get:
                    phoneNum = phone.getText().toString().trim();
                    // The request type is always 2 here; the presenter reads it through getType.
                    type = 2;
                    if (phoneNum.length() != 11) {
                        T.showShort(context, "请填写有效手机号码！");
                    } else {
                        checkCodePresenter.getCheckCode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String getPhoneNum() {
        return phoneNum;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getUid() {
        // Reads the uid from preferences with a default of 0. The cast requires the stored value
        // to be an Integer.
        return (Integer) SPUtils.get(context, "uid", 0);
    }

    @Override
    public String getPhoneNumber() {
        return phoneNum;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void handleBindSuccess() {
        // The listener is called without a null check, so setBindListener must be called before
        // any bind result can arrive.
        bindListener.bindSuccess(phoneNum);
    }

    @Override
    public void handleBindFailed(int errorCode) {
        bindListener.bindFailed(errorCode);
    }

    @Override
    public void handleCheckCodeSuccess(CheckCode code) {
        checkCodeSign = code.getCodeSign();
        T.showShort(context, "验证码已发送");
    }

    @Override
    public void handleCheckCodeFailed(int errorCode) {
        T.showShort(context, "验证码获取失败");
    }

    public void setBindListener(OnBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public interface OnBindListener {
        void bindSuccess(String phoneNum);

        void bindFailed(int errorCode);
    }
}
