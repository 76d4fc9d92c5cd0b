/*
 * Covers rating a lesson: the home page's payment prompt, LessonCommentActivity, the stored review
 * and the paid cash. It also checks the server's rules for attending and rating, and what the
 * comment screen does when no lesson is pending or the login has ended. Each test starts from
 * acceptedBid, then alternates server calls (attend, rate, totals, latestReview, dreamCash) with
 * screen actions, checking the server after each step. With the bid price "100#180", the comment
 * screen shows ￥100 for the first lesson and ￥180 for the second.
 */
package com.meldelin.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LessonCommentActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.dialog.PaymentDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RateLessonTest extends Lessons {
    /**
     * The four tag check boxes, in the order labels reads them.
     */
    private static final int[] MARKS = {R.id.lesson_evaluation_1, R.id.lesson_evaluation_2, R.id.lesson_evaluation_3,
            R.id.lesson_evaluation_4};

    /**
     * Joins the four tag texts with single spaces and trims the trailing one, so a rating's whole
     * tag set compares as one string.
     */
    private static String labels(View v) {
        StringBuilder s = new StringBuilder();
        for (int id : MARKS) s.append(text(v, id)).append(' ');
        return s.toString().trim();
    }

    private JSONObject latestReview(int coachId) throws Exception {
        // Page 1 with pageSize 1, so element 0 is taken as the coach's newest review.
        return call("coach/reviews", false, "cid", coachId, "page", 1, "pageSize", 1).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void afterALessonHomePromptsAndTheCommentPaysIt() throws Exception {
        acceptedBid(1, "100#180");
        call("user/attendclass", true, "uid", uid, "cid", 1);
        // gotime is in seconds; it is multiplied by 1000 below to give the milliseconds that Date
        // needs for the prompt's time text.
        long gotime = bid().getLongValue("gotime");
        ActivityController<HomePageActivity> homeC = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = homeC.get();
        waitUntil("the payment prompt", () -> ShadowDialog.getLatestDialog() instanceof PaymentDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        View p = prompt.getWindow().getDecorView();
        assertEquals("张伟教练", text(p, R.id.payment_dialog_name));
        String time = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(gotime * 1000));
        assertEquals("已于" + time + " 为你上了一节课，请评价并付款", text(p, R.id.payment_dialog_content));

        p.findViewById(R.id.payment_dialog_comment_btn).performClick();
        Intent commentIntent = waitForStart(home);
        // Home is paused and stopped while the comment screen runs, then restarted later to see
        // how it reacts to the comment's result.
        homeC.pause().stop();
        LessonCommentActivity comment = start(LessonCommentActivity.class, commentIntent);
        View v = comment.getWindow().getDecorView();
        assertEquals("张伟", text(v, R.id.lesson_evaluation_coach_name));
        assertEquals("￥100", text(v, R.id.lesson_evaluation_cost));
        RatingBar rating = (RatingBar) v.findViewById(R.id.lesson_evaluation_rating);
        // Each rating swaps the texts of the four tags; ratings 2, 3 and 4 each have their own
        // set.
        rating.setRating(2);
        assertEquals("不够专业 有点敷衍 颜值不够 性价比低", labels(v));
        rating.setRating(3);
        assertEquals("有点专业 态度还行 颜值不错 价格公道", labels(v));
        rating.setRating(4);
        assertEquals("非常专业 耐心体贴 颜值爆表 价格超值", labels(v));
        ((CheckBox) v.findViewById(R.id.lesson_evaluation_1)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.lesson_evaluation_3)).setChecked(true);
        // The typed comment has a trailing space, but the stored comment is expected without it.
        // Checking boxes 1 and 3 at rating 4 stores their texts joined by "-".
        type(v, R.id.lesson_evaluation_edit, "很认真 ");
        v.findViewById(R.id.lesson_evaluation_comment).performClick();
        waitUntil("the comment screen to close", comment::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        JSONObject review = latestReview(1);
        assertEquals(4, review.getIntValue("grade"));
        assertEquals("非常专业-颜值爆表", review.getString("tags"));
        assertEquals("很认真", review.getString("comment"));
        // After the first lesson is rated, the dream's cash is expected to be 180 and the bid's
        // expStatus back at 0.
        assertEquals(180f, dreamCash(), 0.001);
        assertEquals(0, bid().getIntValue("expStatus"));

        // The comment screen's result code 4103 is handed to home by hand, and after restart the
        // first prompt must close.
        assertEquals(4103, shadowOf(comment).getResultCode());
        shadowOf(home).receiveResult(commentIntent, 4103, null);
        homeC.restart().resume();
        waitUntil("the prompt to go", () -> !prompt.isShowing());

        homeC.pause().stop();
        // A second attended lesson makes home show a new prompt on resume, and the comment screen
        // opened from it shows the second price.
        assertEquals(0, attend(1));
        homeC.restart().resume();
        waitUntil("the second prompt", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_comment_btn).performClick();
        LessonCommentActivity second = start(LessonCommentActivity.class, waitForStart(home));
        assertEquals("￥180", text(second.getWindow().getDecorView(), R.id.lesson_evaluation_cost));
    }

    /**
     * Returns the server's err code, 0 on success.
     */
    private int attend(int coachId) throws Exception {
        return call("user/attendclass", true, "uid", uid, "cid", coachId).getIntValue("err");
    }

    private int rate(int score) throws Exception {
        return call("user/comments", true, "uid", uid, "dreamId", did, "coachId", 1, "score", score,
                "multi_select", "", "content", "").getIntValue("err");
    }

    /**
     * Lesson count and summed grade for the coach, as coach/detail reports them.
     */
    private int[] totals(int coachId) throws Exception {
        JSONObject c = call("coach/detail", true, "uid", uid, "coachId", coachId, "aType", 1, "uType", 1).getJSONObject("data");
        return new int[]{c.getIntValue("cTotalNum"), c.getIntValue("cTotalGrade")};
    }

    @Test
    public void lessonsFollowTheAcceptedBidAndArePaidOneByOne() throws Exception {
        acceptedBid(1, "100#180");
        int[] before = totals(1);
        // Expected codes: 3001 for rating before any lesson and for attending with coach 2, who is
        // not the accepted bid's coach. 2018 for attending again before the first lesson is rated.
        // 2017 once both lessons of "100#180" are rated.
        assertEquals(3001, rate(5));
        assertEquals(3001, attend(2));
        assertEquals(0, attend(1));
        assertEquals(2018, attend(1));
        assertEquals(0, rate(5));
        assertEquals(180f, dreamCash(), 0.001);
        assertEquals(0, attend(1));
        assertEquals(0, rate(3));
        assertEquals(0f, dreamCash(), 0.001);
        assertEquals(2017, attend(1));
        // The two rated lessons, with scores 5 and 3, add 2 to the count and 5 + 3 = 8 to the
        // total grade.
        int[] after = totals(1);
        assertEquals(before[0] + 2, after[0]);
        assertEquals(before[1] + 8, after[1]);
    }

    @Test
    public void publishingWithoutALessonStaysAndAnEndedLoginOpensLogin() throws Exception {
        acceptedBid(3, "150");
        // The dream id goes into preferences, and the coach, name, price and goClass go in as
        // extras, so the comment screen can be started directly without the prompt.
        prefs().edit().putInt("dreamId", did).commit();
        Intent intent = new Intent().putExtra("coachId", 3).putExtra("name", "赵强").putExtra("expPrice", "150")
                .putExtra("goClass", 1);
        LessonCommentActivity comment = start(LessonCommentActivity.class, intent);
        View v = comment.getWindow().getDecorView();
        // No lesson has been attended yet, so publishing is expected to be refused: the loading
        // dialog closes, the screen stays and the dream's cash stays at 150.
        v.findViewById(R.id.lesson_evaluation_comment).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the refusal", () -> !loading.isShowing());
        assertFalse(comment.isFinishing());
        assertEquals(150f, dreamCash(), 0.001);

        assertEquals(0, attend(3));
        // With a lesson pending but the tokens expired, publishing is expected to open
        // LoginActivity while the comment screen stays open.
        server.expireTokens(uid);
        v.findViewById(R.id.lesson_evaluation_comment).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(comment).getComponent().getClassName());
        assertFalse(comment.isFinishing());
    }
}
