/*
 * Robolectric tests that drive the home screen's side menu through its coach-centre, call and
 * feedback entries and check what each one starts or shows. The first test also checks that the
 * call is placed only after the dialog is confirmed, and that a single Back press only warns. The
 * second checks that blank feedback is refused without reaching the test server. It then checks
 * that a real message is stored there and the feedback screen closes.
 */
package com.meldelin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.meldelin.R;
import com.meldelin.ui.activity.CoachCenterActivity;
import com.meldelin.ui.activity.FeedbackActivity;
import com.meldelin.ui.activity.HomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends MeBase {

    @Test
    public void menuOpensCoachCentreCallsServiceAndFirstBackOnlyWarns() throws Exception {
        HomePageActivity a = openHome(newPhone());
        // The coach entry sits in the menu column, which stays hidden until the menu button opens
        // the menu.
        assertFalse(a.findViewById(R.id.left_menu_coach).isShown());
        click(a, R.id.first_page_menu);
        assertTrue(a.getResideMenu().isOpened());
        assertTrue(a.findViewById(R.id.left_menu_coach).isShown());
        assertTrue(a.findViewById(R.id.first_page_menu).isShown());

        click(a, R.id.left_menu_coach);
        Intent coach = shadowOf(a).getNextStartedActivity();
        assertEquals(CoachCenterActivity.class.getName(), coach.getComponent().getClassName());
        // Picking an entry closes the menu again, so the call step below has to click the menu
        // button once more before it can reach the call entry.
        assertFalse(a.getResideMenu().isOpened());
        CoachCenterActivity centre = start(CoachCenterActivity.class, coach);
        click(centre, R.id.coach_center_back);
        assertTrue(centre.isFinishing());

        click(a, R.id.first_page_menu);
        click(a, R.id.left_menu_call);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("400-0123-456"));
        // Nothing may be started before the user confirms the dialog; a pending start here would
        // mean the number is dialled without asking.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call is only expected after the positive button is pressed, so the test waits for
        // the start instead of reading it at once.
        Intent call = waitForStart(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI carries the number shown in the dialog with its dashes removed.
        assertEquals("tel:4000123456", call.getDataString());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        // One Back press only shows the exit hint, and the activity must still be running
        // afterwards.
        assertFalse(a.isFinishing());
    }

    @Test
    public void feedbackFromMenuRefusesEmptyThenReachesServerAndCloses() throws Exception {
        HomePageActivity a = openHome(newPhone());
        click(a, R.id.first_page_menu);
        click(a, R.id.left_menu_feedback);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity feedback = start(FeedbackActivity.class, next);
        // The count taken first lets the blank attempt prove it added nothing to what the server
        // already holds.
        int before = server.feedbackMessages().size();
        // The text is whitespace only, so it must be treated as empty and not sent.
        type(feedback.getWindow().getDecorView(), R.id.feedback_content, "  ");
        click(feedback, R.id.feedback_publish);
        assertEquals("请先填写内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedbackMessages().size());

        String message = "希望能按区域筛选教练 " + newPhone();
        type(feedback.getWindow().getDecorView(), R.id.feedback_content, message);
        click(feedback, R.id.feedback_publish);
        // The test waits for the screen to close before it reads the toast and the server's
        // messages.
        waitUntil("the feedback screen to close", feedback::isFinishing);
        assertEquals("成功传达", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbackMessages().contains(message));
    }
}
