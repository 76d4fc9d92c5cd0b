/*
 * Tests ProjectDetailActivity, the screen for one coach's bid on a user's dream. It covers the
 * fields shown, accepting a bid directly or after paying through WeChat Pay, ignoring a bid,
 * changing the coach after acceptance, and an expired login. Each test signs up a user, publishes
 * a dream and places bids on the replacement through BidTestBase helpers before opening the
 * screen. WXAPIFactory.payService is a static hook that answers pay requests. Tests replace it, so
 * its starting value is kept and put back after each test.
 */
package com.meldelin.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.ProjectDetailActivity;
import com.meldelin.ui.dialog.BudgetAddDialog;
import com.meldelin.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BidDetailTest extends BidTestBase {
    /**
     * Captured when the test instance is built, before any test swaps the service. It therefore
     * holds whatever payService was at that point, which resetPay restores.
     */
    private final WXAPIFactory.PayService unpaid = WXAPIFactory.payService;

    @After
    public void resetPay() {
        WXAPIFactory.payService = unpaid;
    }

    @Test
    public void bidDetailFromTheHomeList() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        // The expected ￥400 saving matches the coach's ￥200 per hour times 20 hours, which is
        // ￥4000, less the 3600 budget.
        int bid = bid(did, 1, "100#150", "totalHour", 20, "budget", 3600, "siteFee", "0#0", "program", "先有氧，后力量");
        HomePageActivity home = start(HomePageActivity.class, null);
        ListView list = home.findViewById(R.id.first_page_bid_list);
        waitUntil("the bid row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        ProjectDetailActivity detail = start(ProjectDetailActivity.class, waitForStart(home));
        waitUntil("the bid", () -> detail.findViewById(R.id.project_detail_content).getVisibility() == View.VISIBLE);

        View v = detail.getWindow().getDecorView();
        // atime is read back from the replacement because the screen shows the bid's own date. The
        // value is in seconds, hence the multiplication by 1000 for Date before formatting it with
        // the month-day pattern.
        long atime = call("bid/detail", true, "uid", uid, "bid", bid, "did", did).getJSONObject("data").getJSONObject("bid").getLongValue("atime");
        String shown = texts(v, R.id.project_detail_coach_name, R.id.project_detail_price, R.id.project_detail_teach_year,
                R.id.project_detail_comment_num, R.id.project_detail_first_exp_class, R.id.project_detail_second_exp_class,
                R.id.project_detail_total_time, R.id.project_detail_project, R.id.project_detail_date, R.id.project_detail_status,
                R.id.project_detail_site_price_first, R.id.project_detail_site_price_second, R.id.project_detail_save_money);
        assertEquals("张伟|￥200/小时|执教5年|3人评价|￥100|￥150|20小时|先有氧，后力量|"
                + new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(atime * 1000)) + "|待采纳|免费|学员承担|教练让利 ￥400|",
                shown);
        assertEquals(4f, ((RatingBar) v.findViewById(R.id.project_detail_rating_bar)).getRating(), 0f);
        waitForPicture(v.findViewById(R.id.coach_home_page_avatar));
        // Before acceptance the coach's phone stays hidden and the accept options are shown.
        assertEquals(View.GONE, v.findViewById(R.id.project_detail_coach_phone).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.project_detail_bottom_option_accept).getVisibility());

        v.findViewById(R.id.project_detail_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSiteFeeOfOnePartShowsThatPart() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        View v = openDetail(did, bid(did, 1, "100#150", "siteFee", "1")).getWindow().getDecorView();
        // A siteFee of "1" gives the same text for both parts, while "0#0" in the previous test
        // gave different texts for the two.
        assertEquals("学员承担|学员承担|", texts(v, R.id.project_detail_site_price_first, R.id.project_detail_site_price_second));
    }

    @Test
    public void acceptCoveredByCashThenCallTheCoach() throws Exception {
        int uid = signIn("13800000001", "123456");
        int did = newDream(uid);
        int bid = bid(did, 2, "100#150", "totalHour", 10);
        ProjectDetailActivity detail = openDetail(did, bid);
        View v = detail.getWindow().getDecorView();
        assertEquals(View.GONE, v.findViewById(R.id.project_detail_save_area).getVisibility());

        // This bid is accepted without a payment dialog. The confirm alert comes straight away,
        // then the status changes, the phone and the lesson counter appear at 0/2, and the dream
        // status on the replacement becomes 3.
        v.findViewById(R.id.project_detail_bottom_option_accept_accept).performClick();
        confirm("采纳成功！");
        waitUntil("accepted", () -> "已采纳".equals(status(detail)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.project_detail_coach_phone).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.project_detail_bottom_option_time).getVisibility());
        assertEquals("0/2", text(v, R.id.project_detail_bottom_option_time_taught));
        assertEquals(3, dreamInfo(uid).getIntValue("status"));

        // Tapping the number asks for confirmation with the phone in the message. Only the
        // positive button makes the app start an ACTION_CALL Intent with a tel: URI.
        v.findViewById(R.id.project_detail_coach_phone_number).performClick();
        confirm("确定拨打教练电话吗？\n13900000002");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000002", dial.getData().toString());
    }

    @Test
    public void acceptNotCoveredPaysThroughWeChat() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        ProjectDetailActivity detail = openDetail(did, bid(did, 1, "100#150"));
        detail.findViewById(R.id.project_detail_bottom_option_accept_accept).performClick();
        waitUntil("the budget dialog", () -> ShadowDialog.getLatestDialog() instanceof BudgetAddDialog);
        Dialog budget = ShadowDialog.getLatestDialog();
        View b = budget.getWindow().getDecorView();
        // With ￥0 stored, the full ￥250 is needed. That is 100 plus 150 from the bid's "100#150",
        // matching the two hours in the description.
        assertEquals("￥0|￥250|立即支付|", texts(b, R.id.budget_add_stored, R.id.budget_add_need, R.id.budget_add_commit));
        assertTrue(text(b, R.id.budget_add_description).endsWith("2个小时 共￥250"));

        // The first pay uses the unchanged service and ends in the failure alert. A cancelling
        // service then gives the cancel alert. After both attempts the dream status is still 1.
        pay(budget);
        confirm("支付失败，请联系乐动客服");
        WXAPIFactory.payService = (context, req) -> BaseResp.ErrCode.ERR_USER_CANCEL;
        pay(budget);
        confirm("用户取消支付");
        assertEquals(1, dreamInfo(uid).getIntValue("status"));

        // Before reporting ERR_OK, this service posts the request's prepay id to pay/notify on the
        // replacement. call's checked exception is rethrown as AssertionError because the lambda
        // cannot throw it.
        WXAPIFactory.payService = (context, req) -> {
            try {
                call("pay/notify", false, "prepayid", req.prepayId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return BaseResp.ErrCode.ERR_OK;
        };
        pay(budget);
        // A paid acceptance closes the budget dialog before the accepted alert appears.
        assertTrue(!budget.isShowing());
        confirm("采纳成功！");
        waitUntil("accepted", () -> "已采纳".equals(status(detail)));
        assertEquals(3, dreamInfo(uid).getIntValue("status"));
    }

    /** Presses the pay button; the WeChat stand-in answers by starting WXPayEntryActivity. */
    private static void pay(Dialog budget) {
        budget.findViewById(R.id.budget_add_commit).performClick();
        // The answer is looked up among the application's started activities, so it is found
        // whichever context launched it.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        start(WXPayEntryActivity.class, answer);
    }

    @Test
    public void ignoreFromTheDetail() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        // Two bids from different coaches are placed, so exactly one remains after the first is
        // ignored, and its coach name can be checked.
        int ignored = bid(did, 1, "100#150");
        bid(did, 3, "80#120");
        ProjectDetailActivity detail = openDetail(did, ignored);
        detail.findViewById(R.id.project_detail_bottom_option_accept_ignore).performClick();
        confirm("确定忽略该教练的投标吗？");
        waitForToast("忽略成功");
        assertTrue(detail.isFinishing());
        assertEquals(1, dreamInfo(uid).getJSONArray("aBidInfo").size());
        assertEquals("赵强", dreamInfo(uid).getJSONArray("aBidInfo").getJSONObject(0).getString("name"));
    }

    @Test
    public void changeCoachOnAnAcceptedBid() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        int accepted = bid(did, 1, "100#150");
        bid(did, 3, "80#120");
        // acceptPaid puts the bid into the accepted state on the replacement, so the screen opens
        // already accepted.
        acceptPaid(uid, did, accepted);
        ProjectDetailActivity detail = openDetail(did, accepted);
        assertEquals("已采纳", status(detail));
        detail.findViewById(R.id.project_detail_bottom_option_time_change_coach).performClick();
        confirm("确定要更换教练吗？");
        waitForToast("更换成功");
        assertTrue(detail.isFinishing());

        HomePageActivity home = start(HomePageActivity.class, null);
        ListView list = home.findViewById(R.id.first_page_bid_list);
        // After the change the dream is back to bidding. The home list shows the one remaining
        // bid, from the other coach, and the dream status is 1 again.
        waitUntil("the bidding dream", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("赵强", text(list.getAdapter().getView(0, null, list), R.id.project_item_coach_name));
        assertEquals(1, dreamInfo(uid).getIntValue("status"));
    }

    @Test
    public void expiredLoginOpensTheLoginScreen() throws Exception {
        int uid = signIn(newPhone(), "123456");
        int did = newDream(uid);
        int bid = bid(did, 1, "100#150");
        // With the user's tokens expired, opening the detail must show the sign-in toast and start
        // LoginActivity instead of loading the bid.
        server.expireTokens(uid);
        ProjectDetailActivity detail = start(ProjectDetailActivity.class,
                new Intent().putExtra("bidId", bid).putExtra("dreamId", did));
        waitForToast("请先登录");
        assertEquals(LoginActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
    }
}
