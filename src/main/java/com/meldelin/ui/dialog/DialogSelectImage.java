/*
 * Dialog pinned to the bottom of the screen with three choices: pick from the gallery, take a
 * photo, or cancel. One click listener serves all three views and branches on the view id. For the
 * first two choices it starts an activity for a result on the Activity passed to the constructor,
 * then dismisses the dialog. The result therefore arrives in that Activity's onActivityResult with
 * the request code used here.
 */
package com.meldelin.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.ui.view.imageloader.SelectImageActivity;

public class DialogSelectImage extends Dialog {
    private TextView select;
    private TextView photo;
    private TextView cancel;
    private Context context;
    private Activity activity;

    /**
     * Shared by the three option views; any other view id falls through to default and does
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_select_image:
                    Intent intentSelect = new Intent(activity, SelectImageActivity.class);
                    intentSelect.putExtra("update_avatar", 0);
                    // request code for picking an image from the gallery
                    activity.startActivityForResult(intentSelect, 1048577);
                    // The dialog closes right after the launch, so it is gone when the picker's
                    // result comes back.
                    dismiss();
                    break;
                case R.id.dialog_select_take_photo:
                    // No EXTRA_OUTPUT is set, so under the MediaStore contract the camera returns
                    // a small bitmap in the "data" extra of the result Intent.
                    Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // request code for taking a photo with the camera
                    activity.startActivityForResult(intentPhoto, 1048581);
                    dismiss();
                    break;
                case R.id.dialog_select_cancel:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    };

    public DialogSelectImage(Context context) {
        this(context, null, 0);
    }

    public DialogSelectImage(Context context, Activity activity, int theme) {
        super(context, theme);
        this.activity = activity;
        this.context = context;
    }

    protected DialogSelectImage(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_image_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = dialogWindow.getWindowManager();
        // Full display width with no margin, unlike the other dialogs. Together with bottom
        // gravity, this makes the dialog sit along the lower edge of the screen.
        lp.width = wm.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        select = (TextView) findViewById(R.id.dialog_select_image);
        photo = (TextView) findViewById(R.id.dialog_select_take_photo);
        cancel = (TextView) findViewById(R.id.dialog_select_cancel);
        // The listeners can only be attached after findViewById, which in turn needs
        // setContentView to have run first.
        select.setOnClickListener(onClickListener);
        photo.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }
}
