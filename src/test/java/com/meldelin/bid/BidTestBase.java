package com.meldelin.bid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.ProjectDetailActivity;

import org.robolectric.shadows.ShadowAlertDialog;


/** Setup for the bid and coach tests: dreams, bids and accepted bids made on the replacement. */
abstract class BidTestBase extends AppTest {

    /** Publishes a dream with one uploaded photo for the signed-in user; returns its id. */
    static int newDream(int uid) throws Exception {
        return newDream(uid, "减脂十斤", 3000, "data:image/jpeg;base64,/9j/4AAQSkZJRg==");
    }

    static ProjectDetailActivity openDetail(int did, int bid) {
        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("bidId", bid).putExtra("dreamId", did);
        ProjectDetailActivity detail = start(ProjectDetailActivity.class, intent);
        waitUntil("the bid", () -> detail.findViewById(R.id.project_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Waits until the image view shows a downloaded picture instead of the img_head placeholder. */
    static void waitForPicture(ImageView view) {
        int placeholder = app().getDrawable(R.drawable.img_head).getIntrinsicWidth();
        waitUntil("a picture", () -> view.getDrawable().getIntrinsicWidth() != placeholder);
    }

    /** The texts of the views, each followed by '|'. */
    static String texts(View root, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(root, id)).append('|');
        return shown.toString();
    }

    static String status(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.project_detail_status);
    }

    /** Waits for an alert with the message, then presses its positive button. */
    static void confirm(String message) {
        waitUntil("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
