/*
 * Shows a fixed scan-failure message that comes entirely from its layout. It reads no data and
 * sets no listeners; onCreate only inflates the layout and centers a window slightly narrower than
 * the display.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.meldelin.R;

public class DialogScanFailed extends Dialog{
    public DialogScanFailed(Context context) {
        super(context);
    }

    public DialogScanFailed(Context context, int theme) {
        super(context, theme);
    }

    protected DialogScanFailed(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_failure_layout);
        Window dialogWindow=getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        WindowManager wm=dialogWindow.getWindowManager();
        // Display width in pixels minus 56, so a 720-pixel-wide display gives a 664-pixel-wide
        // dialog.
        lp.width=wm.getDefaultDisplay().getWidth()-56;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

    }
}
