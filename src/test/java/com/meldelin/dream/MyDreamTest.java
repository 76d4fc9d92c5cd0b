/*
 * Tests creating a dream in MyDreamActivity and handling it in ShowMyDreamActivity against the
 * stub server, and checks what was saved through myDream, which reads dream/dreaminfo for the
 * signed-in user. Screens are reached by starting the intents the app records, and any result is
 * handed back by hand through receiveResult, standing in for the gallery picker, the camera and
 * the body-data editor. The helper opened waits for the type list and shown waits for the dream's
 * details before any view is touched. The helper says taps publish and reads the toast it raised.
 * The refund flow goes askRefund, then stop, then resultOf. Tests that start with newDream act as
 * the fresh user it signs in.
 */
package com.meldelin.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldelin.R;
import com.meldelin.ui.activity.EditMyInfoActivity;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.MyDreamActivity;
import com.meldelin.ui.activity.RuleDetailActivity;
import com.meldelin.ui.activity.ShowBIgImageActivity;
import com.meldelin.ui.activity.ShowMyDreamActivity;
import com.meldelin.ui.dialog.ConfirmBidDialog;
import com.meldelin.ui.dialog.DialogRefund;
import com.meldelin.ui.dialog.DialogResult;
import com.meldelin.ui.view.imageloader.SelectImageActivity;
import com.meldelin.util.FileUtils;
import com.meldelin.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Jobs 10 (create a dream in MyDreamActivity) and 11 (my dream: details, photos, edit, stop and refund). */
public class MyDreamTest extends DreamBase {

    /**
     * Native graphics lets BitmapFactory decode the PNG bytes into a real bitmap for the camera
     * result below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishADreamWithAPickedAndACameraPhotoAndBodyData() throws Exception {
        signIn(newPhone(), "123456");
        HomePageActivity home = home();
        click(home, R.id.first_page_new_bid);
        MyDreamActivity create = opened(start(MyDreamActivity.class, waitForStart(home)));
        View form = root(create);
        // A fresh user's form starts with type 减脂 and no weight.
        assertEquals("减脂", text(form, R.id.my_body_dream_type));
        assertEquals("体重 未设置", text(form, R.id.my_body_dream_weight));
        click(create, R.id.my_body_dream_type);
        // The type choices open in a popup window, and position 1 is 增肌.
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dream_type_select_dialog_list);
        types.performItemClick(null, 1, 1);
        assertEquals("增肌", text(form, R.id.my_body_dream_type));
        click(create, R.id.my_body_dream_show_rule);
        assertEquals(RuleDetailActivity.class.getName(), waitForStart(create).getComponent().getClassName());

        type(form, R.id.my_body_dream_target, "三个月增肌五公斤");
        type(form, R.id.my_body_dream_budget, "3000");
        type(form, R.id.my_body_dream_teach_site, "海淀区");
        pick(create, photo("dream_wang_1.png"));
        byte[] png = image("photo_zhao_1.png");
        // The camera result carries its picture as a Bitmap under the "data" extra, as
        // ACTION_IMAGE_CAPTURE returns it.
        Intent shot = new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length));
        shadowOf(create).receiveResult(camera(create), Activity.RESULT_OK, shot);
        // One picked and one camera photo make two thumbnails, and with two the add button is
        // hidden.
        assertEquals(2, ((LinearLayout) create.findViewById(R.id.my_body_dream_images)).getChildCount());
        assertEquals(View.GONE, create.findViewById(R.id.my_body_dream_add_image).getVisibility());

        click(create, R.id.my_body_dream_edit_btn);
        Intent editIntent = waitForStart(create);
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, editIntent);
        type(root(edit), R.id.user_info_edit_weight, "130");
        type(root(edit), R.id.user_info_edit_height, "168");
        click(edit, R.id.user_info_save);
        waitUntil("body data saved", edit::isFinishing);
        // Robolectric does not pass results between activities on its own, so the editor's result
        // code and intent are handed to the create screen here.
        shadowOf(create).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("体重 130斤", text(form, R.id.my_body_dream_weight));
        assertEquals("身高 168cm", text(form, R.id.my_body_dream_height));

        click(create, R.id.my_body_dream_publish);
        // The dream is already saved by the time the confirmation shows, which the next lines read
        // back from the server.
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof ConfirmBidDialog);
        JSONObject dream = myDream();
        assertEquals("三个月增肌五公斤", dream.getString("target"));
        // tType comes back as the type's name, not a number.
        assertEquals("增肌", dream.getString("tType"));
        assertEquals(3000, dream.getIntValue("budget"));
        assertEquals(130, dream.getIntValue("weight"));
        assertEquals(168, dream.getIntValue("height"));
        assertEquals(2, dream.getJSONArray("nowImage").size());

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_bid_ok).performClick();
        // Confirming starts a new home page, which shows the dream and its waiting-for-bids area.
        HomePageActivity after = start(HomePageActivity.class, waitForStart(create));
        waitUntil("home shows the dream", () -> "三个月增肌五公斤".equals(text(root(after), R.id.first_page_show_dream_target)));
        assertEquals(View.VISIBLE, after.findViewById(R.id.first_page_wait_bid).getVisibility());
    }

    @Test
    public void publishChecksTheFormInOrderAndSendsNothingUntilItPasses() throws Exception {
        signIn(newPhone(), "123456");
        MyDreamActivity create = opened(start(MyDreamActivity.class, new Intent(app(), MyDreamActivity.class)));
        View form = root(create);
        // Each says call taps publish once and checks the one toast raised. The expected order is
        // target, budget, site, then budget format, then minimum budget, photos, weight and
        // height.
        says(create, "请填写你的目标");
        type(form, R.id.my_body_dream_target, "练出马甲线");
        says(create, "请填写你的预算金额");
        // A non-numeric budget passes the emptiness check, and its format is only checked after
        // the site is filled in.
        type(form, R.id.my_body_dream_budget, "2千");
        says(create, "请填写授课地点");
        type(form, R.id.my_body_dream_teach_site, "东城区");
        says(create, "预算金额格式错误！");
        type(form, R.id.my_body_dream_budget, "999");
        click(create, R.id.my_body_dream_publish);
        // A budget under 1000 gets an alert dialog instead of a toast.
        assertEquals("为了提高招标成功率，预算金额不能少于￥1000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(form, R.id.my_body_dream_budget, "1000");
        says(create, "请选择图片");
        pick(create, photo("dream_li_1.png"));
        pick(create, photo("dream_wang_1.png"));
        LinearLayout thumbs = create.findViewById(R.id.my_body_dream_images);
        // Removing the first thumbnail moves the second one into position 0, so two taps at index
        // 0 clear both.
        thumbs.getChildAt(0).performClick();
        thumbs.getChildAt(0).performClick();
        assertEquals(0, thumbs.getChildCount());
        says(create, "请选择图片");
        pick(create, photo("dream_li_1.png"));
        says(create, "请填写体重");
        click(create, R.id.my_body_dream_edit_btn);
        // Hands back the body data with weight 120 and height 0, so only the height check is left
        // to fail.
        shadowOf(create).receiveResult(waitForStart(create), 1048579, new Intent().putExtra("weight", 120).putExtra("height", 0));
        says(create, "请填写身高");
        // None of the refused taps created a dream.
        assertNull(myDream());
    }

    @Test
    public void aFailedTypeListSaysSoAndStopsTheSpinner() throws Exception {
        signIn(newPhone(), "123456");
        // With the network down the type list fails, and the spinner must still be hidden.
        offline();
        MyDreamActivity create = start(MyDreamActivity.class, new Intent(app(), MyDreamActivity.class));
        waitForToast("网络错误");
        assertEquals(View.GONE, create.findViewById(R.id.my_body_dream_edit_progress).getVisibility());
    }

    @Test
    public void publishIsRefusedAfterTheLoginExpiredOrWhileADreamIsInProgressAndWorksOnRetry() throws Exception {
        int did = newDream("已有的梦想");
        // Stored body data lets the form pass its weight and height checks.
        prefs().edit().putInt("weight", 120).putInt("height", 170).commit();
        MyDreamActivity create = opened(start(MyDreamActivity.class, new Intent(app(), MyDreamActivity.class)));
        type(root(create), R.id.my_body_dream_target, "再来一个");
        type(root(create), R.id.my_body_dream_budget, "1500");
        type(root(create), R.id.my_body_dream_teach_site, "东城区");
        pick(create, photo("dream_li_1.png"));
        // After the token expires, publishing sends the user to log in.
        server.expireTokens(uid());
        click(create, R.id.my_body_dream_publish);
        waitForToast("请先登录");
        assertEquals(LoginActivity.class.getName(), waitForStart(create).getComponent().getClassName());

        // Signing in again with the same account brings back the first dream, which is still in
        // progress and blocks a second one.
        signIn(prefs().getString("account", ""), "123456");
        click(create, R.id.my_body_dream_publish);
        waitForToast("存在进行中的招标");

        // Stopping the first dream through dream/refundpay with reason 2 ends it, so the retried
        // publish goes through.
        assertEquals(0, call("dream/refundpay", true, "uid", uid(), "dreamId", did, "reason", 2).getIntValue("err"));
        click(create, R.id.my_body_dream_publish);
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof ConfirmBidDialog);
        assertEquals("再来一个", myDream().getString("target"));
        assertEquals(1, myDream().getJSONArray("nowImage").size());
    }

    @Test
    public void myDreamShowsItsDetailsAndAPhotoOpensFullScreen() throws Exception {
        int did = newDream("半年减脂二十斤");
        HomePageActivity home = home();
        click(home, R.id.first_page_show_bid);
        Intent open = waitForStart(home);
        ShowMyDreamActivity show = shown(open);
        View page = root(show);
        assertEquals("减脂", text(page, R.id.my_body_dream_show_type));
        assertEquals("半年减脂二十斤", text(page, R.id.my_body_dream_show_target));
        assertEquals("预算 ￥2000", text(page, R.id.my_body_dream_show_budget));
        assertEquals("170cm", text(page, R.id.my_body_dream_height));
        assertEquals("120斤", text(page, R.id.my_body_dream_weight));
        assertEquals("投标 0", text(page, R.id.my_body_dream_bid));
        // This first open of the page counts one read.
        assertEquals("阅读 1", text(page, R.id.my_body_dream_read));
        // The date is today's, formatted as month and day in the Chinese locale.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date()), text(page, R.id.my_body_dream_date));
        photosLoad(show, R.id.my_body_dream_pics);

        ((LinearLayout) show.findViewById(R.id.my_body_dream_pics)).getChildAt(1).performClick();
        Intent big = waitForStart(show);
        assertEquals(photos(), big.getStringArrayListExtra("imageUrl"));
        ShowBIgImageActivity full = start(ShowBIgImageActivity.class, big);
        assertEquals(1, ((ViewPager) full.findViewById(R.id.show_big_image_viewpager)).getCurrentItem());
        assertTrue(((RadioButton) ((RadioGroup) full.findViewById(R.id.show_big_image_group)).getChildAt(1)).isChecked());

        bid(did, 3, "80#80");
        // Reopening with the same intent reloads the details. The bid raises the bid count, the
        // second view raises the read count, and a bid hides the change button.
        page = root(shown(open));
        assertEquals("投标 1", text(page, R.id.my_body_dream_bid));
        assertEquals("阅读 2", text(page, R.id.my_body_dream_read));
        assertEquals(View.GONE, page.findViewById(R.id.my_body_dream_show_change).getVisibility());
    }

    @Test
    public void editingPrefillsTheFormAndUploadsTheKeptPhotosAgain() throws Exception {
        int did = newDream("原来的目标");
        JSONArray before = photos();
        MyDreamActivity edit = editor(did);
        View form = root(edit);
        assertEquals("原来的目标", text(form, R.id.my_body_dream_target));
        assertEquals("2000", text(form, R.id.my_body_dream_budget));
        assertEquals("减脂", text(form, R.id.my_body_dream_type));
        assertEquals("体重 120斤", text(form, R.id.my_body_dream_weight));
        assertEquals("身高 170cm", text(form, R.id.my_body_dream_height));

        type(form, R.id.my_body_dream_target, "新的目标");
        click(edit, R.id.my_body_dream_publish);
        waitForToast("修改成功");
        // A successful edit toasts and closes the form.
        assertTrue(edit.isFinishing());
        JSONObject dream = myDream();
        assertEquals("新的目标", dream.getString("target"));
        assertEquals("减脂", dream.getString("tType"));
        JSONArray after = dream.getJSONArray("nowImage");
        assertEquals(2, after.size());
        // The kept photos are uploaded again, so each URL differs from the one before the edit.
        assertNotEquals(before.get(0), after.get(0));
        assertNotEquals(before.get(1), after.get(1));
    }

    @Test
    public void editingIsRefusedOnceACoachHasBid() throws Exception {
        int did = newDream("先发的目标");
        MyDreamActivity edit = editor(did);
        // The bid arrives after the form is open, so the server refuses the save and the target
        // stays as published.
        bid(did, 1, "100#150");
        type(root(edit), R.id.my_body_dream_target, "改后的目标");
        click(edit, R.id.my_body_dream_publish);
        waitForToast("无法编辑");
        assertEquals("先发的目标", myDream().getString("target"));
    }

    @Test
    public void stoppingNeedsAReasonSaysStoppedAndAStoppedDreamCannotStopAgain() throws Exception {
        Intent open = new Intent(app(), ShowMyDreamActivity.class).putExtra("dreamId", newDream("不想练了"));
        ShowMyDreamActivity show = shown(open);
        Dialog refund = askRefund(show);
        // Without an accepted paid bid the confirm button just says 停标, with no amount.
        assertEquals("停标", text(root(refund), R.id.dialog_refund_confirm));
        assertEquals(app().getColor(R.color.black_alpha87), ((RadioButton) refund.findViewById(R.id.dialog_refund_1)).getCurrentTextColor());
        // Clears earlier toasts, so the latest toast can only come from this tap.
        ShadowToast.reset();
        refund.findViewById(R.id.dialog_refund_confirm).performClick();
        assertEquals("请选择一个原因", ShadowToast.getTextOfLatestToast());
        assertTrue(refund.isShowing());
        stop(refund, R.id.dialog_refund_1);
        View result = resultOf();
        assertEquals("已成功停标！", text(result, R.id.dialog_refund_result_title));
        // A plain stop has no refund, so the result dialog's content is empty.
        assertEquals("", text(result, R.id.dialog_refund_result_content));
        result.findViewById(R.id.dialog_refund_result_confirm).performClick();
        waitUntil("the page closes", show::isFinishing);
        // With no dream in progress, home shows its area for starting a new one.
        assertEquals(View.VISIBLE, home().findViewById(R.id.first_page_new_area).getVisibility());

        // Stopping a dream a second time is refused with a toast, and the page stays open.
        show = shown(open);
        stop(askRefund(show), R.id.dialog_refund_3);
        waitForToast("你已停标或已完成，无法退款");
        assertFalse(show.isFinishing());
    }

    @Test
    public void stoppingAnAcceptedDreamRefundsItsCash() throws Exception {
        int did = newDream("请了教练的梦想");
        // The accepted and paid bid turns the stop into a refund of the paid amount.
        acceptPaid(uid(), did, bid(did, 1, "100#150"));
        HomePageActivity home = home();
        ListView bids = (ListView) home.findViewById(R.id.first_page_bid_list);
        // The accepted bid's row on home shows its status mark.
        assertEquals(View.VISIBLE, row(bids, 0).findViewById(R.id.project_item_status).getVisibility());
        click(home, R.id.first_page_show_bid);
        Dialog refund = askRefund(shown(waitForStart(home)));
        assertEquals("停标并退款￥250", text(root(refund), R.id.dialog_refund_confirm));
        stop(refund, R.id.dialog_refund_2);
        View result = resultOf();
        assertEquals("退款成功", text(result, R.id.dialog_refund_result_title));
        assertEquals("已申请退款，资金将原路返回到你的支付账户，请注意查收！", text(result, R.id.dialog_refund_result_content));
        // After the refund the user's cash holds the 250 shown on the button.
        assertEquals(250, call("user/getinfo", true, "uid", uid(), "uType", 1).getJSONObject("data").getIntValue("cash"));
    }

    /**
     * Checks that the intent targets the dream page, starts it, and waits until its details have
     * loaded.
     */
    static ShowMyDreamActivity shown(Intent open) {
        assertEquals(ShowMyDreamActivity.class.getName(), open.getComponent().getClassName());
        ShowMyDreamActivity show = start(ShowMyDreamActivity.class, open);
        waitUntil("the dream's details", () -> show.findViewById(R.id.my_body_dream_content).getVisibility() == View.VISIBLE);
        return show;
    }

    /** Waits for the two photos (200 and 360 wide) to show. */
    static void photosLoad(Activity a, int id) {
        LinearLayout photos = (LinearLayout) a.findViewById(id);
        assertEquals(2, photos.getChildCount());
        // The widths tell the two seeded images apart, so the order is checked along with the
        // loading.
        waitUntil("the photos", () -> width(photos.getChildAt(0)) == 200 && width(photos.getChildAt(1)) == 360);
    }

    /** Opens the edit screen from the dream's page; waits until it has its photos and keeps their files. */
    static MyDreamActivity editor(int did) throws Exception {
        ShowMyDreamActivity show = shown(new Intent(app(), ShowMyDreamActivity.class).putExtra("dreamId", did));
        click(show, R.id.my_body_dream_show_change);
        MyDreamActivity edit = opened(start(MyDreamActivity.class, waitForStart(show)));
        photosLoad(edit, R.id.my_body_dream_images);
        // Each photo must have a local file under FileUtils.EXPORT_DIR, named by the MD5 of its
        // URL. These are the copies the edit screen uploads again on save.
        for (Object url : photos()) assertTrue(new File(FileUtils.EXPORT_DIR, StringUtils.getMd5((String) url)).isFile());
        return edit;
    }

    /**
     * Needs a dream in progress, since it reads nowImage from myDream.
     */
    static JSONArray photos() throws Exception {
        return myDream().getJSONArray("nowImage");
    }

    /**
     * The refund dialog must be a DialogRefund and already showing when the click returns.
     */
    static Dialog askRefund(ShowMyDreamActivity show) {
        click(show, R.id.my_body_dream_show_refund);
        Dialog refund = ShadowDialog.getLatestDialog();
        assertTrue(refund instanceof DialogRefund && refund.isShowing());
        return refund;
    }

    /**
     * Checks the reason's radio button before confirming, since confirming with none checked only
     * toasts.
     */
    static void stop(Dialog refund, int reason) {
        ((RadioButton) refund.findViewById(reason)).setChecked(true);
        refund.findViewById(R.id.dialog_refund_confirm).performClick();
    }

    /**
     * Waits because the result dialog shows once the server has answered the stop.
     */
    static View resultOf() {
        waitUntil("the result", () -> ShadowDialog.getLatestDialog() instanceof DialogResult);
        return root(ShadowDialog.getLatestDialog());
    }

    /**
     * The dialog counterpart of DreamBase's root for activities.
     */
    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Waits until the type list has come and the form shows. */
    static MyDreamActivity opened(MyDreamActivity create) {
        // The form's scroll view shows only once the dream types have arrived.
        waitUntil("the dream types", () -> create.findViewById(R.id.my_body_dream_scroll_view).getVisibility() == View.VISIBLE);
        return create;
    }

    static void says(Activity create, String toast) {
        // Resetting first means that a tap raising no toast reads null and fails the check,
        // instead of matching an older toast.
        ShadowToast.reset();
        click(create, R.id.my_body_dream_publish);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the add button and a row of the image dialog; returns the intent started for the result. */
    static Intent chooseImage(Activity create, int row) {
        click(create, R.id.my_body_dream_add_image);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return shadowOf(create).getNextStartedActivityForResult().intent;
    }

    static Intent camera(Activity create) {
        Intent camera = chooseImage(create, R.id.dialog_select_take_photo);
        // The camera row must start a plain capture intent, so the bitmap comes back in the result
        // extras.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** Picks the file in SelectImageActivity, which answers the paths under "path". */
    static void pick(Activity create, String path) {
        Intent select = chooseImage(create, R.id.dialog_select_image);
        assertEquals(SelectImageActivity.class.getName(), select.getComponent().getClassName());
        // The picker answers with a list of paths, here a list of one.
        Intent data = new Intent().putStringArrayListExtra("path", new ArrayList<>(Collections.singletonList(path)));
        shadowOf(create).receiveResult(select, Activity.RESULT_OK, data);
    }
}
