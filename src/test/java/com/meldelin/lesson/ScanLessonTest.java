/*
 * Follows scanning a coach's QR code from the home page's scan button. Frames set through
 * CameraDecoder.showFrame are what CaptureActivity decodes. A code other than the accepted coach's
 * id brings up DialogScanFailed, while the accepted coach's id opens ScanSuccessActivity and marks
 * the lesson attended on the server. Each new frame is set before the failure dialog is dismissed,
 * so the scan that follows the dismissal reads it.
 */
package com.meldelin.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.ScanSuccessActivity;
import com.meldelin.ui.dialog.DialogScanFailed;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.decode.CameraDecoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScanLessonTest extends Lessons {

    /**
     * A dismissed dialog stays the latest one until the next failure shows, so this waits for a
     * showing DialogScanFailed that is not the one passed in.
     */
    private static Dialog waitForFailure(Dialog before) {
        waitUntil("the failure dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof DialogScanFailed && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAcceptedCoachsCodeAttendsAnyOtherCodeFails() throws Exception {
        acceptedBid(2, "100#180");
        HomePageActivity home = start(HomePageActivity.class, null);
        home.findViewById(R.id.me_scan_to_lesson).performClick();
        Intent scan = waitForStart(home);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CameraDecoder.showFrame(qr("not a coach"));
        CaptureActivity capture = start(CaptureActivity.class, scan);
        Dialog failed = waitForFailure(null);
        CameraDecoder.showFrame(qr("3"));
        failed.dismiss();
        failed = waitForFailure(failed);
        // "3" is a number, but not the accepted coach's id, so the bid's goClass must stay at 0.
        assertEquals(0, bid().getIntValue("goClass"));

        CameraDecoder.showFrame(qr("2"));
        failed.dismiss();
        Intent shown = waitForStart(capture);
        assertEquals(server.baseUrl() + "/images/coach_chen.png", shown.getStringExtra("url"));
        ScanSuccessActivity success = start(ScanSuccessActivity.class, shown);
        assertTrue(capture.isFinishing());
        assertEquals("陈静", text(success.getWindow().getDecorView(), R.id.scan_success_name));
        ImageView avatar = (ImageView) success.findViewById(R.id.scan_success_avatar);
        // The avatar starts as the img_head placeholder; the wait ends once the picture loaded
        // from the coach's url replaces it.
        waitUntil("the coach's avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.img_head);
        // A successful scan is expected to set goClass and expStatus to 1 and record a positive
        // gotime.
        JSONObject b = bid();
        assertEquals(1, b.getIntValue("goClass"));
        assertEquals(1, b.getIntValue("expStatus"));
        assertTrue(b.getLongValue("gotime") > 0);
    }
}
