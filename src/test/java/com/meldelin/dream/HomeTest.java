/*
 * Tests the home page against the stub server: each test signs in or seeds dreams and bids through
 * helpers and server calls, starts HomePageActivity, then checks texts, list rows and the intents
 * the page starts. Loads finish after the call that starts them, so checks wait on a visible
 * condition through waitUntil rather than reading views at once. The dream tab test pages the list
 * through pull, which reaches the library's refresh listener by reflection instead of simulating a
 * drag. The last test builds DreamListAdapter directly and pauses the shared Volley queue to see
 * what a reused row shows.
 */
package com.meldelin.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelin.R;
import com.meldelin.application.MeldelinApplication;
import com.meldelin.bean.OtherDream;
import com.meldelin.presenter.DreamListAdapter;
import com.meldelin.ui.activity.AdsTargetActivity;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.MyDreamActivity;
import com.meldelin.ui.activity.ShowMyDreamActivity;
import com.meldelin.util.DensityUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

public class HomeTest extends DreamBase {

    /**
     * Relies on the seeded account 13800000002 already having a dream with two bids and twelve
     * reads.
     */
    @Test
    public void homeTabShowsTheCountsMyDreamItsBidsAndAdsAndTheTabsSwitch() throws Exception {
        signIn("13800000002", "123456");
        HomePageActivity home = home();
        // The expected slogan adds 100 to the server's own bidNum, so it stays right however many
        // bids other tests created; a bidNum of 7 gives 累计投标107次.
        JSONObject count = call("dream/dreaminfo", true, "uid", uid(), "uType", 1, "aType", 1).getJSONObject("data").getJSONObject("count");
        assertEquals("已有203位教练入驻，累计投标" + (100 + count.getIntValue("bidNum")) + "次", text(root(home), R.id.first_page_slogan));
        assertEquals("三个月减掉二十斤", text(root(home), R.id.first_page_show_dream_target));
        assertEquals("投标 2", text(root(home), R.id.first_page_bid));
        assertEquals("阅读 12", text(root(home), R.id.first_page_read));
        ListView bids = (ListView) home.findViewById(R.id.first_page_bid_list);
        assertEquals(2, adapter(bids).getCount());
        View first = row(bids, 0);
        assertEquals("张伟", text(first, R.id.project_item_coach_name));
        assertEquals("¥250", text(first, R.id.project_item_class_price));
        // The expected score is built with the same float division, so its text matches
        // Float.toString of 14/3 exactly.
        assertEquals(14f / 3 + "分", text(first, R.id.project_item_score));
        assertEquals("朝阳区星光健身中心", text(first, R.id.project_item_site));
        // width gives 0 until a bitmap is set, so this waits for the avatar to arrive at the 40dp
        // size that DensityUtils converts to pixels.
        waitUntil("the coach's avatar", () -> width(first.findViewById(R.id.project_item_avatar)) == DensityUtils.dp2px(app(), 40));
        // The second coach has no ratings, so the score falls back to the text 暂无评分.
        assertEquals("暂无评分", text(row(bids, 1), R.id.project_item_score));

        // There is one dot per ad: two ads give two radio buttons, and the checked dot follows the
        // pager's current item.
        RadioGroup dots = (RadioGroup) home.findViewById(R.id.home_page_adv_group);
        ViewPager ads = (ViewPager) home.findViewById(R.id.home_page_adv);
        assertEquals(2, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        ads.setCurrentItem(1);
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
        // Clicking the pager's second child opens AdsTargetActivity, whose WebView must have
        // loaded the ad's target on the stub server.
        ads.getChildAt(1).performClick();
        AdsTargetActivity ad = start(AdsTargetActivity.class, waitForStart(home));
        assertEquals(server.baseUrl() + "/pages/newcoach", shadowOf((WebView) ad.findViewById(R.id.ads_target_web)).getLastLoadedUrl());

        // tabs[i] and pages[i] are paired. After each click only pages[i] may be shown, and the
        // loop ends back on the home tab.
        int[] tabs = {R.id.main_bottom_options_coach, R.id.main_bottom_options_me, R.id.main_bottom_options_home};
        int[] pages = {R.id.the_others_body_dream_list, R.id.me_avatar, R.id.my_scroll_view};
        for (int i = 0; i < 3; i++) {
            click(home, tabs[i]);
            // Idling the main looper lets the tab switch finish before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < 3; j++) assertEquals(i == j, home.findViewById(pages[j]).isShown());
        }
    }

    @Test
    public void ignoringABidReloadsTheHomeListWithoutIt() throws Exception {
        // newDream signs in a fresh user, so this user's home list holds exactly the two bids
        // below.
        int did = newDream("半年练出腹肌");
        bid(did, 1, "100#150");
        bid(did, 2, "90#90");
        ListView bids = (ListView) home().findViewById(R.id.first_page_bid_list);
        // The row is built once from the adapter and kept, so its ignore button can be tapped
        // again after the list has reloaded without it.
        View ignored = row(bids, 0);
        assertEquals("张伟", text(ignored, R.id.project_item_coach_name));
        ignored.findViewById(R.id.project_item_ignore).performClick();
        waitUntil("the list without the bid", () -> adapter(bids).getCount() == 1);
        assertEquals("陈静", text(row(bids, 0), R.id.project_item_coach_name));

        // a second tap on the row still on screen: the server refuses, the page says so
        ignored.findViewById(R.id.project_item_ignore).performClick();
        // The toast text holds a backslash, written doubled here as a Java escape.
        waitForToast("操作失败了~\\(≧▽≦)/~");
        // The refused tap must leave the remaining bid in place.
        assertEquals(1, adapter(bids).getCount());
    }

    @Test
    public void homeSendsAnExpiredLoginToTheLoginScreen() throws Exception {
        signIn(newPhone(), "123456");
        // The stored token is now rejected, so the home page's first request fails and sends the
        // user to the login screen.
        server.expireTokens(uid());
        HomePageActivity home = start(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
        assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void dreamTabListsDreamsRefreshesLoadsMoreFiltersAndItsPenOpensMyDreamOrTheCreateScreen() throws Exception {
        // Forty fresh users each publish one dream. The last user's account is still in prefs on
        // the next line, which gives the owner of 梦想40.
        for (int i = 1; i <= 40; i++) newDream("梦想" + i);
        // substring(7) keeps the characters after the seventh, so an account 13800001234 gives
        // 用户1234.
        String owner = "用户" + prefs().getString("account", "").substring(7);
        // The total comes from one unauthenticated request of up to 99 dreams. It counts the forty
        // new dreams plus any already seeded, and the last-page checks depend on it.
        int all = call("dream/dreams", false, "page", 1, "pageSize", 99, "tType", 0).getJSONArray("data").size();
        signIn(newPhone(), "123456");
        HomePageActivity home = home();
        click(home, R.id.main_bottom_options_coach);
        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.the_others_body_dream_list);
        ListView rows = list.getRefreshableView();
        // Pages hold 20 dreams, newest first, so row 0 is the last dream created.
        waitUntil("the first page", () -> adapter(rows).getCount() == 20);
        View newest = row(rows, 0);
        assertEquals("梦想40", text(newest, R.id.dream_list_item_target));
        assertEquals(owner, text(newest, R.id.dream_list_item_name));
        assertEquals("投标 0", text(newest, R.id.dream_list_item_tender));

        // a full second page: more may follow, so pull-up stays on
        pull(list, false);
        waitUntil("the second page", () -> adapter(rows).getCount() == 40);
        assertEquals(Mode.BOTH, list.getMode());
        assertEquals(0, ShadowToast.shownToastCount());
        // This load reaches the end of the list: the toast appears and pull-up is switched off.
        pull(list, false);
        waitUntil("the last page", () -> adapter(rows).getCount() == all);
        waitForToast("已经到最后啦");
        // The next-to-last row is an older dream, 练出马甲线, which the type filter below also finds.
        assertEquals("练出马甲线", text(row(rows, all - 2), R.id.dream_list_item_target));
        assertEquals(Mode.PULL_FROM_START, list.getMode());
        // Pulling down reloads from page one, so the list shrinks back to 20 rows and pull-up
        // returns.
        pull(list, true);
        waitUntil("the first page again", () -> adapter(rows).getCount() == 20);
        assertEquals(Mode.BOTH, list.getMode());

        click(home, R.id.the_others_body_dream_select);
        // The filter opens as a popup window, read from the application shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView().findViewById(R.id.type_select_dialog_list);
        assertEquals(6, types.getAdapter().getCount());
        assertEquals("全部", types.getAdapter().getItem(0));
        // Position 3 of the six entries, where 全部 is position 0, is the type whose only dream is
        // 练出马甲线. Choosing it closes the popup and reloads the list.
        types.performItemClick(null, 3, 3);
        assertFalse(popup.isShowing());
        waitUntil("the dreams of that type", () -> adapter(rows).getCount() == 1);
        assertEquals("练出马甲线", text(row(rows, 0), R.id.dream_list_item_target));

        // This user has no dream, so the pen opens the create screen.
        click(home, R.id.the_others_body_dream_bids);
        assertEquals(MyDreamActivity.class.getName(), waitForStart(home).getComponent().getClassName());
        // The new user now has a dream in progress, so on a fresh home page the same pen opens
        // that dream's page with its id.
        int did = newDream("我的梦想");
        HomePageActivity mine = home();
        click(mine, R.id.main_bottom_options_coach);
        shadowOf(Looper.getMainLooper()).idle();
        click(mine, R.id.the_others_body_dream_bids);
        Intent show = waitForStart(mine);
        assertEquals(ShowMyDreamActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(did, show.getIntExtra("dreamId", 0));
    }

    @Test
    public void anAvatarArrivingAfterItsRowShowsAnotherDreamIsDropped() throws Exception {
        OtherDream first = new OtherDream(), second = new OtherDream();
        first.setHeadImage("http://app.example/images/head_default.png");
        second.setHeadImage("http://app.example/images/coach_chen.png");
        // The adapter is driven without an activity. Each item has a different head image, so the
        // two avatar requests can be told apart.
        DreamListAdapter dreams = new DreamListAdapter(app(), R.layout.dream_list_item_layout, Arrays.asList(first, second));
        ListView parent = new ListView(app());
        View row = dreams.getView(0, null, parent);
        // Waits up to 15 seconds for the main looper to have queued work. That work is the first
        // avatar's delivery, which must stay pending until the row is reused.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertFalse("timed out waiting for the first avatar", shadowOf(Looper.getMainLooper()).isIdle());
        // the first avatar waits on the main thread; the row is reused for the second dream, whose avatar is held back
        RequestQueue queue = MeldelinApplication.getVolleyQueue();
        // Stopping the shared queue holds back the second avatar, so only the first one's late
        // delivery can touch the row.
        queue.stop();
        try {
            // Reuses the same row view for position 1, the way ListView recycles rows.
            dreams.getView(1, row, parent);
            ImageView avatar = (ImageView) row.findViewById(R.id.dream_list_item_avatar);
            Drawable placeholder = avatar.getDrawable();
            // Running the pending delivery must leave the placeholder in place, which shows the
            // first dream's avatar was dropped.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(placeholder, avatar.getDrawable());
        } finally {
            // Restarting the application-wide queue in finally keeps later requests working even
            // when an assertion fails.
            queue.start();
        }
    }

    /** Pulls the list as a drag makes the library call its listener; the list's mode must allow it. */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView list, boolean down) throws Exception {
        // Refuses a pull that the list's current mode would not allow: down needs the header
        // shown, up needs the footer.
        assertTrue(down ? list.getMode().showHeaderLoadingLayout() : list.getMode().showFooterLoadingLayout());
        // The library keeps the listener in the private field mOnRefreshListener2, read here by
        // reflection.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        // The listener runs straight away on the test thread, with no drag and no refreshing state
        // set on the list.
        if (down) l.onPullDownToRefresh(list);
        else l.onPullUpToRefresh(list);
    }
}
