/*
 * Tests CoachHomePageActivity and the screens it opens: the photo viewer, a success case, the
 * certificates and the paged comment list. The first test reaches the coach from a bid detail and
 * checks every field. The second opens a coach with no certificates, cases or comments directly by
 * id. The third posts 39 comments and pages through them with simulated drags. rows, row and pull
 * work on the ListView inside PullToRefreshListView and leave out its header and footer rows.
 */
package com.meldelin.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelin.R;
import com.meldelin.ui.activity.CaseDetailActivity;
import com.meldelin.ui.activity.CertificationActivity;
import com.meldelin.ui.activity.CoachHomePageActivity;
import com.meldelin.ui.activity.ProjectDetailActivity;
import com.meldelin.ui.activity.ShowBIgImageActivity;
import com.meldelin.ui.activity.StudentCommentListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoachPageTest extends BidTestBase {

    @Test
    public void coachPageFromTheBidDetail() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        ProjectDetailActivity detail = openDetail(did, bid(did, 1, "100#150"));
        detail.findViewById(R.id.project_detail_to_coach).performClick();
        CoachHomePageActivity coach = start(CoachHomePageActivity.class, waitForStart(detail));
        View v = coach.getWindow().getDecorView();
        waitUntil("the coach", () -> "张伟".equals(text(v, R.id.coach_home_page_name)));
        String shown = texts(v, R.id.coach_home_page_price, R.id.coach_home_page_teach_year, R.id.coach_home_page_comment_num,
                R.id.coach_home_page_site, R.id.coach_home_page_sex, R.id.coach_home_page_age, R.id.coach_home_page_weight_height,
                R.id.coach_home_page_experience, R.id.coach_home_page_confirm, R.id.coach_home_page_good_at,
                R.id.coach_home_page_location, R.id.coach_home_page_teach_way, R.id.coach_home_page_top_images_num);
        assertEquals("￥200/小时|执教5年|3人评价|朝阳区星光健身中心|男|30岁|180cm/150斤|2011年起从事私人教练工作，曾任连锁健身房主管教练。|"
                + "国家职业健身教练\nACE私人教练认证|减脂、增肌、体能训练|朝阳区星光健身中心|一对一私教，每周三次|1/2|", shown);
        assertEquals(4f, ((RatingBar) v.findViewById(R.id.coach_home_page_comment_rating)).getRating(), 0f);
        waitForPicture(v.findViewById(R.id.coach_home_page_avatar));

        // Moving the photo pager to index 1 updates the counter to 2/2. Tapping that page opens
        // ShowBIgImageActivity at the same index, with its second radio button checked.
        ViewPager photos = v.findViewById(R.id.coach_home_page_top_images);
        photos.setCurrentItem(1);
        assertEquals("2/2", text(v, R.id.coach_home_page_top_images_num));
        photos.getChildAt(1).performClick();
        ShowBIgImageActivity image = start(ShowBIgImageActivity.class, shadowOf(coach).getNextStartedActivity());
        assertEquals(1, ((ViewPager) image.findViewById(R.id.show_big_image_viewpager)).getCurrentItem());
        assertTrue(((RadioButton) ((RadioGroup) image.findViewById(R.id.show_big_image_group)).getChildAt(1)).isChecked());

        // Each child of the case container opens the case detail at its own position: child 1
        // opens on page 1 of 2.
        ViewGroup cases = v.findViewById(R.id.coach_home_page_case);
        assertEquals(2, cases.getChildCount());
        cases.getChildAt(1).performClick();
        CaseDetailActivity caseDetail = start(CaseDetailActivity.class, shadowOf(coach).getNextStartedActivity());
        ViewPager casePager = caseDetail.findViewById(R.id.success_case_detail_viewpager);
        assertEquals(1, casePager.getCurrentItem());
        assertEquals(2, casePager.getAdapter().getCount());
        assertTrue(((RadioButton) ((RadioGroup) caseDetail.findViewById(R.id.success_case_detail_group)).getChildAt(1)).isChecked());

        v.findViewById(R.id.coach_home_page_check).performClick();
        CertificationActivity certs = start(CertificationActivity.class, shadowOf(coach).getNextStartedActivity());
        assertEquals(2, ((ViewPager) certs.findViewById(R.id.certification_detail_viewpager)).getAdapter().getCount());

        v.findViewById(R.id.coach_home_page_comment_area).performClick();
        StudentCommentListActivity comments = start(StudentCommentListActivity.class, shadowOf(coach).getNextStartedActivity());
        PullToRefreshListView list = comments.findViewById(R.id.student_comment_list);
        // Three comment rows must arrive, with the first by 大刘, and the empty view must stay
        // hidden.
        waitUntil("the comments", () -> rows(list) == 3);
        assertEquals("大刘", text(row(list, 0), R.id.student_comment_list_item_name));
        assertEquals(View.GONE, list.getRefreshableView().getEmptyView().getVisibility());
    }

    @Test
    public void coachWithoutCertificatesCasesOrComments() throws Exception {
        signIn(newPhone(), "123456");
        CoachHomePageActivity coach = start(CoachHomePageActivity.class, new Intent().putExtra("coachId", 3));
        View v = coach.getWindow().getDecorView();
        waitUntil("the coach", () -> "赵强".equals(text(v, R.id.coach_home_page_name)));
        // For this coach the certificate button only shows a toast, and the single child in the
        // case container starts no activity.
        assertEquals("0人评价", text(v, R.id.coach_home_page_comment_num));
        v.findViewById(R.id.coach_home_page_check).performClick();
        assertEquals("该教练暂无证书图片", ShadowToast.getTextOfLatestToast());
        ViewGroup cases = v.findViewById(R.id.coach_home_page_case);
        assertEquals(1, cases.getChildCount());
        cases.getChildAt(0).performClick();
        assertNull(shadowOf(coach).getNextStartedActivity());

        StudentCommentListActivity comments = start(StudentCommentListActivity.class, new Intent().putExtra("coachId", 3));
        PullToRefreshListView list = comments.findViewById(R.id.student_comment_list);
        // An empty result switches pulling off in both directions. The test waits for that switch
        // as the sign that loading has ended, then expects zero rows and a visible empty view.
        waitUntil("no comments", () -> list.getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, list.getRefreshableView().getEmptyView().getVisibility());
    }

    @Test
    public void commentsPageByPage() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        int bid = bid(did, 2, "1#1", "expClass", 39);
        acceptPaid(uid, did, bid);
        // Each comment follows an attendclass call for coach 2, and all 39 comments must be
        // accepted with err 0.
        for (int i = 1; i <= 39; i++) {
            call("user/attendclass", true, "uid", uid, "cid", 2);
            assertEquals(0, call("user/comments", true, "uid", uid, "dreamId", did, "coachId", 2, "score", 5,
                    "multi_select", "准时", "content", "第" + i + "课").getIntValue("err"));
        }
        StudentCommentListActivity comments = start(StudentCommentListActivity.class, new Intent().putExtra("coachId", 2));
        PullToRefreshListView list = comments.findViewById(R.id.student_comment_list);
        // A page holds 20 rows, newest first, so the first row is the last comment posted.
        waitUntil("the first page", () -> rows(list) == 20);
        assertEquals("第39课", text(row(list, 0), R.id.student_comment_list_item_content));

        // a full second page: more may follow, so pull-up stays on
        pull(list, -400);
        // The 40 rows exceed the 39 comments made here. The last row carries another name, taken
        // from comments already on the replacement.
        waitUntil("the second page", () -> rows(list) == 40);
        assertEquals("小美", text(row(list, 39), R.id.student_comment_list_item_name));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        // No toast may appear while more pages can follow.
        assertEquals(0, ShadowToast.shownToastCount());

        // The next pull finds nothing new. The end toast appears, the count stays at 40, and
        // pull-up is switched off, leaving only pull-down.
        pull(list, -400);
        waitForToast("已经到最后啦");
        assertEquals(40, rows(list));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // Pulling down from the top reloads from the first page, which drops the list back to 20
        // rows and turns pull-up on again.
        pull(list, 400);
        waitUntil("the first page again", () -> rows(list) == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    /**
     * Counts data rows only, because the adapter's count also includes the ListView's header and
     * footer views.
     */
    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * The index is shifted past the header views, so i = 0 is the first data row. getView is given
     * no convertView and builds a fresh row.
     */
    private static View row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** Scrolls the list to its start (dy > 0) or end, then drags it by dy pixels as a finger would. */
    private static void pull(PullToRefreshListView list, int dy) {
        ListView lv = list.getRefreshableView();
        // A downward drag starts at position 0. An upward one starts at position count - 2, near
        // the end. Idling applies the selection before the touches are sent.
        lv.setSelection(dy > 0 ? 0 : lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The gesture is a DOWN at the list's centre, ten MOVEs 10 ms apart that each add a tenth
        // of dy, and an UP at y + dy after 120 ms. With dy = -400 the finger moves up 40 pixels
        // per step.
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
