/*
 * Exercises the Me tab of HomePageActivity and the screens it opens. This covers profile, dream
 * and body data from the server, nickname editing, picking and uploading an avatar, editing body
 * data in EditMyInfoActivity, and logging out. Tests sign in through MeBase, act on views, then
 * check both the shown text and the server record read through index. Gallery picks are faked by
 * galleryImage, which backs a content URI with a real image file. bitmap lets waits poll an avatar
 * drawable until it holds a bitmap.
 */
package com.meldelin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.meldelin.R;
import com.meldelin.ui.activity.EditMyInfoActivity;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.MyDreamActivity;
import com.meldelin.util.DensityUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class MeTabTest extends MeBase {

    /** Native graphics for real pixels of the round avatar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabShowsProfileDreamBodyDataMaskedPhoneAndRoundAvatar() throws Exception {
        // Uses a preset account. Its BMI of 29.4 follows from 180斤 (90 kg) and 175 cm: 90 / 1.75²
        // ≈ 29.39.
        HomePageActivity a = openMe("13800000002");
        waitUntil("the dream title", () -> "三个月减掉二十斤".equals(t(R.id.me_dream)));
        assertEquals("老王", t(R.id.me_name));
        assertEquals("0", t(R.id.me_budget));
        assertEquals("29.4", t(R.id.me_bmi_text));
        assertEquals("180斤", t(R.id.me_weight_text));
        assertEquals("175cm", t(R.id.me_height_text));
        assertEquals("138****0002", t(R.id.me_binded_phone_num));
        ImageView avatar = a.findViewById(R.id.me_avatar);
        // The avatar must be a 64dp square; transparent corners and an opaque centre show it is
        // cut round.
        int size = DensityUtils.dp2px(a, 64);
        waitUntil("the avatar", () -> bitmap(avatar.getDrawable()) != null && bitmap(avatar.getDrawable()).getWidth() == size);
        Bitmap round = bitmap(avatar.getDrawable());
        assertEquals(size, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(size - 1, size - 1)));
        assertEquals(255, Color.alpha(round.getPixel(size / 2, size / 2)));
    }

    @Test
    public void meTabHidesStoppedDreamAndShowsUnsetBodyData() throws Exception {
        signIn("13800000003", "123456");
        // Every body value of user 3 is zeroed, so each body label must show the unset text. This
        // account is expected to store status 2, a budget of 200 and an empty dream label.
        call("user/edit", true, "uid", 3, "weight", 0, "height", 0, "bfp", 0, "waistline", 0, "bust", 0, "hip", 0);
        openMe("13800000003");
        assertEquals(2, prefs().getInt("status", 0));
        assertEquals("200", t(R.id.me_budget));
        assertEquals("", t(R.id.me_dream));
        assertEquals("未设置", t(R.id.me_bmi_text));
        assertEquals("未设置", t(R.id.me_weight_text));
        assertEquals("未设置", t(R.id.me_height_text));
    }

    @Test
    public void nicknameEditRefusesEmptyAndShowsTheSavedName() throws Exception {
        HomePageActivity a = openMe(newPhone());
        click(a, R.id.me_name);
        assertEquals(View.VISIBLE, a.findViewById(R.id.me_name_edit_area).getVisibility());
        // A name of spaces only is refused and the editor stays open. The next name's surrounding
        // spaces are expected to be trimmed both on screen and on the server.
        type(a.getWindow().getDecorView(), R.id.me_name_edit, "   ");
        click(a, R.id.me_name_save);
        waitForToast("请输入一个昵称");
        assertEquals(View.VISIBLE, a.findViewById(R.id.me_name_edit_area).getVisibility());
        type(a.getWindow().getDecorView(), R.id.me_name_edit, " 跑步的人 ");
        click(a, R.id.me_name_save);
        waitForToast("修改成功");
        assertEquals("跑步的人", t(R.id.me_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.me_name_area).getVisibility());
        assertEquals("跑步的人", index().getString("name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsUploadedAsAvatarAndShownRound() throws Exception {
        HomePageActivity a = openMe(newPhone());
        // The fake gallery entry is registered before the click so the URI already resolves when
        // the pick comes back.
        Uri uri = galleryImage(a, 42, 120, 90);

        click(a, R.id.me_avatar);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(a).receiveResult(chooser.intent, -1, new Intent().setData(uri));
        waitForToast("头像设置成功");

        Bitmap shown = bitmap(((ImageView) a.findViewById(R.id.me_avatar)).getDrawable());
        // The 120×90 pick is expected to be shown as 90×90, and the later 60×40 pick at width 40.
        assertEquals(90, shown.getWidth());
        assertEquals(90, shown.getHeight());
        String head = index().getString("headImage");
        assertTrue(head, head.contains("/images/upload_"));
        // Fetching the headImage url checks that the server holds a non-empty uploaded file.
        try (InputStream in = new URL(head).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // A second pick uploads only the new picture: one more upload, one more success toast.
        Uri second = galleryImage(a, 43, 60, 40);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(chooser.intent, -1, new Intent().setData(second));
        waitUntil("the new avatar", () -> !head.equals(index().getString("headImage")));
        // Waits a second and drains the main looper so toasts still on their way are counted
        // before the count is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Pulls the upload number out of the first url: ".../upload_7.jpg" gives 7, so the new url
        // must end in "upload_8.jpg".
        int n = Integer.parseInt(head.replaceAll(".*upload_(\\d+).*", "$1"));
        assertTrue(index().getString("headImage").endsWith("upload_" + (n + 1) + ".jpg"));
        assertEquals(40, bitmap(((ImageView) a.findViewById(R.id.me_avatar)).getDrawable()).getWidth());
    }

    @Test
    public void bodyDataEditedFromMeTabIsSavedAndShown() throws Exception {
        int uid = signIn(newPhone(), "123456");
        // Waistline, bust and hip are 0, and the edit screen is expected to show them blank. The
        // field with id user_info_bmi is expected to show the stored bfp of 24.
        call("user/edit", true, "uid", uid, "weight", 120, "height", 165, "bfp", 24, "waistline", 0, "bust", 0, "hip", 0);
        HomePageActivity a = openMe(prefs().getString("account", ""));
        click(a, R.id.me_body_info);
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, waitForStart(a));
        View v = edit.getWindow().getDecorView();
        assertEquals("120", text(v, R.id.user_info_edit_weight));
        assertEquals("165", text(v, R.id.user_info_edit_height));
        assertEquals("24", text(v, R.id.user_info_bmi));
        assertEquals("", text(v, R.id.user_info_waistline));
        type(v, R.id.user_info_edit_weight, "130");
        type(v, R.id.user_info_edit_height, "170");
        click(edit, R.id.user_info_save);
        waitUntil("the edit screen to close", edit::isFinishing);
        assertEquals(130f, index().getFloatValue("weight"), 0f);
        assertEquals(170f, index().getFloatValue("height"), 0f);
        backHome("the new weight", R.id.me_weight_text, "130斤");
        assertEquals("170cm", t(R.id.me_height_text));
        // 130斤 is 65 kg and 170 cm is 1.7 m, so the BMI is 65 / 2.89 ≈ 22.49, shown as 22.5.
        assertEquals("22.5", t(R.id.me_bmi_text));
    }

    @Test
    public void bodyDataRefusalsThenResultReachesCreateScreen() throws Exception {
        signIn(newPhone(), "123456");
        MyDreamActivity create = start(MyDreamActivity.class, new Intent(app(), MyDreamActivity.class));
        assertEquals("体重 未设置", text(create.getWindow().getDecorView(), R.id.my_body_dream_weight));
        click(create, R.id.my_body_dream_edit_btn);
        ShadowActivity.IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        EditMyInfoActivity edit = start(EditMyInfoActivity.class, asked.intent);
        View v = edit.getWindow().getDecorView();
        assertEquals("", text(v, R.id.user_info_edit_weight));
        // Each refusal keeps the screen open. Weight 401 is refused, while 400 passes the weight
        // check, so the height check on 301 is reached.
        refused(edit, "", "170", "请填写体重");
        refused(edit, "130", "", "请填写身高");
        refused(edit, "130", "1.7米", "输入格式错误");
        refused(edit, "401", "170", "请输入合理体重");
        refused(edit, "400", "301", "请输入合理身高");

        type(v, R.id.user_info_edit_weight, "130");
        type(v, R.id.user_info_edit_height, "170");
        click(edit, R.id.user_info_save);
        waitForToast("保存成功");
        assertTrue(edit.isFinishing());
        // The edit result is forwarded by hand, and the create screen must update both body labels
        // from it.
        shadowOf(create).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("体重 130斤", text(create.getWindow().getDecorView(), R.id.my_body_dream_weight));
        assertEquals("身高 170cm", text(create.getWindow().getDecorView(), R.id.my_body_dream_height));
    }

    @Test
    public void logOutClearsLoginAndLoginScreenStays() throws Exception {
        HomePageActivity a = openMe(newPhone());
        click(a, R.id.me_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("log out", a::isFinishing);
        // The default "x" tells the cases apart: getting "" proves the token and password were
        // written as empty, not just absent.
        assertEquals("", prefs().getString("token", "x"));
        assertEquals("", prefs().getString("pass", "x"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, next);
        // Idles the main looper so the login screen's startup work runs; it must neither finish
        // nor start another screen, and must leave the password empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", text(login.getWindow().getDecorView(), R.id.login_edit_password));
    }

    private void refused(EditMyInfoActivity edit, String weight, String height, String message) {
        View v = edit.getWindow().getDecorView();
        type(v, R.id.user_info_edit_weight, weight);
        type(v, R.id.user_info_edit_height, height);
        // The message is read from a new AlertDialog if the save opened one, otherwise from the
        // latest toast, since refusals come in either form.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(edit, R.id.user_info_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = dialog != before ? shadowOf(dialog).getMessage().toString()
                : ShadowToast.getTextOfLatestToast();
        assertEquals(message, shown);
        assertFalse(edit.isFinishing());
    }

    /** A picture of the given size that the gallery's content URI with this id resolves to. */
    private static Uri galleryImage(Activity a, int id, int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), "picked" + id + ".png");
        // Writes an all-black image of the asked size as a PNG into the app's cache directory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Uri uri = Uri.parse("content://com.example.gallery/images/" + id);
        // The cursor answers moveToFirst with true and every column with the file's path, so any
        // query on the URI resolves to the written file.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        });
        return uri;
    }

    private JSONObject index() throws Exception {
        return call("user/index", true, "uid", prefs().getInt("uid", 0)).getJSONObject("data");
    }

    private static Bitmap bitmap(Drawable d) {
        // Returns null for anything but a BitmapDrawable, so waits keep polling until the avatar
        // holds a bitmap.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
