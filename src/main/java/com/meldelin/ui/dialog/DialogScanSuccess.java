/*
 * Shows the result of a successful scan: a name and a round avatar taken from the Intent passed to
 * the three-argument constructor. The constructor only stores that Intent. onCreate inflates the
 * layout, then reads the "url" and "name" extras. It sets the name at once and asks HttpUtils for
 * the avatar, making the returned bitmap round before showing it.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.HttpUtils;

public class DialogScanSuccess extends Dialog {
    private TextView nameView;
    private ImageView avatar;
    private Context context;
    private Intent data;

    private String url;
    private String name;

    public DialogScanSuccess(Context context) {
        this(context, null, 0);
    }

    public DialogScanSuccess(Context context, Intent data, int theme) {
        super(context, theme);
        this.context = context;
        this.data = data;
    }

    /**
     * Leaves data null, so onCreate shows the layout without filling in the name or the avatar.
     */
    protected DialogScanSuccess(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_success_layout);
        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Display width in pixels minus 56, the same margin rule the other dialogs in this package
        // use.
        lp.width = wm.getDefaultDisplay().getWidth() - 56;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        avatar = (ImageView) findViewById(R.id.dialog_scan_success_avatar);
        nameView = (TextView) findViewById(R.id.dialog_scan_success_name);
        // Without an Intent, the name and avatar views keep whatever the layout gives them.
        if(data!=null)
        {
            url=data.getStringExtra("url");
            name=data.getStringExtra("name");
            nameView.setText(name);
            // Requests the image at 100 by 100; the avatar view is updated later, when the
            // listener is called back.
            HttpUtils.getImageByUrl(url, 100, 100, new HttpUtils.ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap response) {
                    avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });


        }

    }
}
