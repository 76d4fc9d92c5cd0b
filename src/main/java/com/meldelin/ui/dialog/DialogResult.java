/*
 * Shows the outcome of a refund request. The constructor reads the "leftCash" int extra from the
 * given Intent and picks the title and message from it. onCreate then inflates the layout, copies
 * those strings into the views and sizes the window. The texts can only come in through the
 * constructor, and the confirm view just dismisses the dialog.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldelin.R;

/**
 * 申请退款后获得结果的提示
 */
public class DialogResult extends Dialog{
    private TextView title;
    private TextView content;
    private TextView confirm;
    private int cash;
    private String titleText;
    private String contentText;

    /**
     * Passes a null Intent and theme 0, so titleText and contentText stay null and both text views
     * end up empty.
     */
    public DialogResult(Context context) {
        this(context,null,0);
    }

    public DialogResult(Context context,Intent data, int theme) {
        super(context, theme);
        if(data!=null)
        {
            this.cash=data.getIntExtra("leftCash",0);
            // Any nonzero leftCash, including a negative one, takes the refund branch. Only 0,
            // which is also the default when the extra is missing, takes the other branch, where
            // contentText stays null.
            if(cash!=0)
            {
                titleText="退款成功";
                contentText="已申请退款，资金将原路返回到你的支付账户，请注意查收！";
            }else{
                titleText="已成功停标！";
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_refund_result_layout);
        title= (TextView) findViewById(R.id.dialog_refund_result_title);
        content= (TextView) findViewById(R.id.dialog_refund_result_content);
        confirm= (TextView) findViewById(R.id.dialog_refund_result_confirm);
        title.setText(titleText);
        content.setText(contentText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window dialogWindow=getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        // Width is the display width in pixels minus 56, so a 1080-pixel display gives a
        // 1024-pixel dialog with a margin on the sides.
        lp.width=dialogWindow.getWindowManager().getDefaultDisplay().getWidth()-56;
        dialogWindow.setAttributes(lp);
    }
}
