/*
 * Asks the user to rate and pay for a finished lesson. The four-argument constructor copies the
 * coach name, avatar URL, expPrice, lesson time, coachId and goClass out of the Intent. onCreate
 * shows a coach title, a message with the formatted lesson time, and an avatar that starts as a
 * placeholder until the download finishes. The comment button forwards coachId, name, expPrice and
 * goClass to LessonCommentActivity through the stored Activity, which receives the result; the
 * cancel view dismisses the dialog.
 */
package com.meldelin.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.ui.activity.LessonCommentActivity;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentDialog extends Dialog {

    private Button comment;
    private TextView name;
    private TextView content;
    private ImageView avatar;
    private TextView cancel;
    private Context context;
    private Activity activity;
    private Intent data;
    private String nameText;
    private String expPrice;
    private String avatarUrl;
    private long time;
    private int coachId;
    private int goClass;

    public PaymentDialog(Context context) {
        // Theme 0 with null data and a null activity, so every field that comes from the extras
        // keeps its default.
        this(context, 0, null, null);
    }

    public PaymentDialog(Context context, int theme, Intent data, Activity activity) {
        super(context, theme);
        this.context = context;
        this.activity = activity;
        this.data = data;
        // Missing int and long extras default to 0, and missing string extras stay null.
        if (data != null) {
            nameText = data.getStringExtra("name");
            avatarUrl = data.getStringExtra("avatar");
            expPrice = data.getStringExtra("expPrice");
            time = data.getLongExtra("time", 0);
            coachId = data.getIntExtra("coachId", 0);
            this.goClass=data.getIntExtra("goClass",0);


        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.payment_dialog_comment_btn:
                    Intent intent=new Intent(context, LessonCommentActivity.class);
                    intent.putExtra("coachId",coachId);
                    intent.putExtra("name",nameText);
                    intent.putExtra("expPrice",expPrice);
                    intent.putExtra("goClass",goClass);
                    // request code for the lesson comment / payment screen
                    activity.startActivityForResult(intent,4103);
                    // Unlike the cancel branch, this one does not dismiss, so the dialog stays
                    // open beneath the launched screen.
                    break;
                case R.id.payment_dialog_no:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_dialog_layout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = dialogWindow.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Display width in pixels minus 56, matching the margin of the other centered dialogs.
        lp.width = display.getWidth() - 56;
        dialogWindow.setAttributes(lp);
        comment = (Button) findViewById(R.id.payment_dialog_comment_btn);
        name = (TextView) findViewById(R.id.payment_dialog_name);
        content = (TextView) findViewById(R.id.payment_dialog_content);
        avatar = (ImageView) findViewById(R.id.payment_dialog_avatar);
        cancel = (TextView) findViewById(R.id.payment_dialog_no);

        cancel.setOnClickListener(onClickListener);
        comment.setOnClickListener(onClickListener);

        name.setText(nameText + "教练");
        // Formats the lesson time as a two-digit month and day followed by a 24-hour time, in the
        // device's default time zone. With no time extra, time is 0 and the epoch instant is
        // shown.
        SimpleDateFormat sp = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        Date date = new Date(time);
        content.setText("已于" + sp.format(date) + " 为你上了一节课，请评价并付款");
        // Width and height both come from DensityUtils.dp2px(context, 40), so the image request is
        // square.
        int imageWidth = DensityUtils.dp2px(context, 40);
        int imageHeight = DensityUtils.dp2px(context, 40);
        // The placeholder stays until the load calls back. onError puts it back, so a failed load
        // still shows the default head image.
        avatar.setImageResource(R.drawable.img_head);
        HttpUtils.getImageByUrl(avatarUrl, imageWidth, imageHeight, new HttpUtils.ImageResponseListener() {
            @Override
            public void onSuccess(Bitmap response) {
                avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
            }

            @Override
            public void onError(VolleyError error) {
                avatar.setImageResource(R.drawable.img_head);
            }
        });
    }


}
