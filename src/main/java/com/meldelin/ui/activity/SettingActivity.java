/*
 * Shows the bound phone number stored under "phone" in the "sp_user" preferences and lets the user
 * bind a new one through a dialog. When a bind succeeds, the dialog callback writes the number
 * back to the same file and updates the text at once; a failure only shows a toast. showPopUp
 * inflates the binding layout into a focusable full-screen popup centred on the screen.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.ui.dialog.BindPhoneNumDialog;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

public class SettingActivity extends Activity{
    private TextView back,phoneNum;
    //关于，意见反馈
    private TextView about,feedback;
    private RelativeLayout bindPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // The file name is set before the stored number is read at the end of onCreate.
        SPUtils.setFileName("sp_user");
        initView();
        initEvent();
        // Appending an empty string turns the stored value into text; the default given here is
        // shown when no number is stored.
        phoneNum.setText(SPUtils.get(this,"phone","")+"");
    }

    private void initView(){
        back = (TextView) findViewById(R.id.setting_back);
        phoneNum = (TextView) findViewById(R.id.setting_phone_num);
        about = (TextView) findViewById(R.id.setting_about);
        feedback = (TextView) findViewById(R.id.setting_feedback);
        //绑定手机号码
        bindPhone = (RelativeLayout) findViewById(R.id.setting_bind_phone);
    }

    private void initEvent(){
        back.setOnClickListener(onClickListener);
        bindPhone.setOnClickListener(onClickListener);
        about.setOnClickListener(onClickListener);
        feedback.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.setting_back:
                    finish();
                    break;
                case R.id.setting_bind_phone:
                    // A new dialog is built on each tap. Touching outside does not dismiss it, and
                    // its listener is attached after it is shown.
                    BindPhoneNumDialog bindPhoneNumDialog = new BindPhoneNumDialog(SettingActivity.this,R.style.MyDialog);
                    bindPhoneNumDialog.show();
                    bindPhoneNumDialog.setCanceledOnTouchOutside(false);
                    bindPhoneNumDialog.setBindListener(new BindPhoneNumDialog.OnBindListener() {
                        @Override
                        public void bindSuccess(String phone) {
                            // The first toast shows the bound number itself; the second confirms
                            // success.
                            T.showShort(SettingActivity.this, phone);
                            //设置文件名字
                            SPUtils.setFileName("sp_user");
                            // The file name is set again right before the write, so the number
                            // goes to the same file that onCreate reads.
                            SPUtils.put(SettingActivity.this, "phone", phone);
                            phoneNum.setText(phone);
                            phoneNum.invalidate();
                            T.showShort(SettingActivity.this,"绑定成功！");
                        }

                        @Override
                        public void bindFailed(int errorCode){
                            T.showShort(SettingActivity.this,"绑定失败");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 弹出窗口来绑定手机号码
     */
    private void showPopUp(View v){
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewPopup = inflater.inflate(R.layout.bind_phone_number_activity,null);
        // The popup fills the screen; being focusable and outside-touchable lets it take input and
        // close when tapped outside.
        PopupWindow popupWindow = new PopupWindow(viewPopup, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // v supplies the window the popup attaches to; the popup is centred with no offset.
        popupWindow.showAtLocation(v, Gravity.CENTER,0,0);
    }
}
