/*
 * Asks the user to pick one of three reasons before stopping, optionally with a refund. Checking a
 * radio button maps its id to reason 1, 2 or 3. Confirm passes that reason to the
 * OnDialogConfirmListener and closes the dialog. The confirm label shows the refund amount only
 * when cash is positive.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.util.T;

public class DialogRefund extends Dialog {

    private RadioGroup group;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private TextView confirm;
    private OnDialogConfirmListener confirmListener;

    /**
     * Stays 0 until a radio button is checked; the checked-change listener sets it to 1–3.
     */
    private int reason;
    private int cash;

    private Context context;
    public DialogRefund(Context context) {
        // No Intent leaves cash at 0, so the label has no amount.
        this(context,null,0);
    }

    public DialogRefund(Context context, Intent data, int theme) {
        super(context, theme);
        this.context = context;
        if (data!=null){
            cash = data.getIntExtra("cash",0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refund_layout);
        group = (RadioGroup) findViewById(R.id.dialog_refund_group);
        radio1 = (RadioButton) findViewById(R.id.dialog_refund_1);
        radio2 = (RadioButton) findViewById(R.id.dialog_refund_2);
        radio3 = (RadioButton) findViewById(R.id.dialog_refund_3);
        confirm = (TextView) findViewById(R.id.dialog_refund_confirm);
        confirm.setOnClickListener(onClickListener);
        group.setOnCheckedChangeListener(checkedChangeListener);
        // When cash is 0 or negative, a plain label is shown; a cash of 50 instead gives a label
        // ending in ￥50.
        if(cash<=0){
            confirm.setText("停标");
        }else {
            confirm.setText("停标并退款￥"+cash);
        }
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is the display width minus 56 pixels.
        lp.width = window.getWindowManager().getDefaultDisplay().getWidth() - 56;
        window.setAttributes(lp);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_refund_confirm:
                    // The check uses the radio states, not reason, before calling the listener.
                    // setOnConfirmListener must have been called, since confirmListener is used
                    // without a null check.
                    if (radio1.isChecked() || radio2.isChecked() || radio3.isChecked()) {
                        confirmListener.confirm(reason);
                        dismiss();
                    } else {
                        T.showLong(context, "请选择一个原因");
                    }
                    break;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids outside the three buttons leave reason unchanged.
            switch (checkedId) {
                case R.id.dialog_refund_1:
                    reason = 1;
                    break;
                case R.id.dialog_refund_2:
                    reason = 2;
                    break;
                case R.id.dialog_refund_3:
                    reason = 3;
                    break;
            }
        }
    };

    public void setOnConfirmListener(OnDialogConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnDialogConfirmListener {
        void confirm(int reason);
    }
}
