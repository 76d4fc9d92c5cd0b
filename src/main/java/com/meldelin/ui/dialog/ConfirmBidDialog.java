package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meldelin.R;

/**
 * Tells the user the new dream is published and coaches will bid on it; its button closes it, and
 * MyDreamActivity's dismiss listener then goes home.
 */
public class ConfirmBidDialog extends Dialog {

    public ConfirmBidDialog(Context context) {
        super(context);
    }

    public ConfirmBidDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_bid);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = dialogWindow.getWindowManager();
        lp.width = wm.getDefaultDisplay().getWidth() - 56;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        findViewById(R.id.confirm_bid_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
