/*
 * Tests binding a new phone number in three ways: from the Me tab through BindPhoneNumActivity,
 * from SettingActivity through a dialog sharing the same layout, and the refusals both paths give.
 * Each bind asks for a check code through sendCode, reads it back with server.lastSmsCode and
 * types it. The test then checks the toast, the shown number, the stored "phone" preference and
 * the server's user/index record.
 */
package com.meldelin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.meldelin.R;
import com.meldelin.ui.activity.BindPhoneNumActivity;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindPhoneTest extends MeBase {

    @Test
    public void bindFromMeTabShowsTheNewNumberMasked() throws Exception {
        String phone = newPhone();
        HomePageActivity a = openMe(phone);
        assertEquals(masked(phone), t(R.id.me_binded_phone_num));
        click(a, R.id.me_bind_phone);
        // The bind screen is started for result; its result code and intent are forwarded to home
        // by hand, after which the Me tab must show the new number masked.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        BindPhoneNumActivity bind = start(BindPhoneNumActivity.class, asked.intent);
        String number = newPhone();
        sendCode(bind.getWindow().getDecorView(), number);
        type(bind.getWindow().getDecorView(), R.id.bind_phone_number_code, server.lastSmsCode(number));
        click(bind, R.id.bind_phone_number_bind);
        waitUntil("the bind screen to close", bind::isFinishing);
        assertEquals(number, call("user/index", true, "uid", prefs().getInt("uid", 0)).getJSONObject("data").getString("phone"));
        shadowOf(a).receiveResult(asked.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        backHome("the new number", R.id.me_binded_phone_num, masked(number));
    }

    @Test
    public void settingsShowStoredPhoneBindThroughDialogAndGoBack() throws Exception {
        String phone = newPhone();
        signIn(phone, "123456");
        // Settings shows the stored "phone" preference, so it is written before the screen opens.
        prefs().edit().putString("phone", phone).commit();
        Intent intent = new Intent(app(), SettingActivity.class);
        // Checks that the manifest resolves an intent for SettingActivity before the screen is
        // started.
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        SettingActivity settings = start(SettingActivity.class, intent);
        assertEquals(phone, text(settings.getWindow().getDecorView(), R.id.setting_phone_num));

        click(settings, R.id.setting_bind_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String number = newPhone();
        sendCode(dialog.getWindow().getDecorView(), number);
        type(dialog.getWindow().getDecorView(), R.id.bind_phone_number_code, server.lastSmsCode(number));
        dialog.findViewById(R.id.bind_phone_number_bind).performClick();
        waitForToast("绑定成功！");
        assertEquals(number, text(settings.getWindow().getDecorView(), R.id.setting_phone_num));
        assertEquals(number, prefs().getString("phone", ""));
        assertEquals(number, call("user/index", true, "uid", prefs().getInt("uid", 0)).getJSONObject("data").getString("phone"));

        click(settings, R.id.setting_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bindRefusesBadNumberEmptyOrWrongCodeAndTakenNumber() throws Exception {
        signIn(newPhone(), "123456");
        BindPhoneNumActivity bind = start(BindPhoneNumActivity.class, new Intent(app(), BindPhoneNumActivity.class));
        View v = bind.getWindow().getDecorView();
        // "1391234" has only seven digits, and it is refused both when asking for a code and when
        // binding.
        type(v, R.id.bind_phone_number_phone, "1391234");
        click(bind, R.id.bind_phone_number_get);
        assertEquals("请填写有效手机号码！", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.bind_phone_number_bind);
        assertEquals("请填写有效手机号码！", ShadowToast.getTextOfLatestToast());
        String number = newPhone();
        sendCode(v, number);
        click(bind, R.id.bind_phone_number_bind);
        assertEquals("请填写验证码！", ShadowToast.getTextOfLatestToast());
        String code = server.lastSmsCode(number);
        // Types a code that surely differs from the one sent: "000001" if the server sent
        // "000000", otherwise "000000".
        type(v, R.id.bind_phone_number_code, code.equals("000000") ? "000001" : "000000");
        click(bind, R.id.bind_phone_number_bind);
        assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());

        // Registering the number as another account after its code was sent makes the correct code
        // fail as a taken number. The screen must stay open with its bind button enabled again for
        // another try.
        call("user/register", false, "account", number, "password", "654321");
        type(v, R.id.bind_phone_number_code, code);
        click(bind, R.id.bind_phone_number_bind);
        waitForToast("该号码已被绑定");
        assertFalse(bind.isFinishing());
        assertTrue(v.findViewById(R.id.bind_phone_number_bind).isEnabled());

        // On the dialog path, a stored "13900000000" must survive a failed bind, both in the label
        // and in the preference.
        prefs().edit().putString("phone", "13900000000").commit();
        SettingActivity settings = start(SettingActivity.class, new Intent(app(), SettingActivity.class));
        click(settings, R.id.setting_bind_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String other = newPhone();
        sendCode(dialog.getWindow().getDecorView(), other);
        call("user/register", false, "account", other, "password", "654321");
        type(dialog.getWindow().getDecorView(), R.id.bind_phone_number_code, server.lastSmsCode(other));
        dialog.findViewById(R.id.bind_phone_number_bind).performClick();
        waitForToast("绑定失败");
        assertEquals("13900000000", text(settings.getWindow().getDecorView(), R.id.setting_phone_num));
        assertEquals("13900000000", prefs().getString("phone", ""));
    }

    /** Types the number and asks for its check code, as the bind screen and dialog share their layout. */
    private static void sendCode(View root, String number) {
        // Clears earlier toasts so waitForToast matches this request's confirmation and not one
        // left over from a previous send.
        ShadowToast.reset();
        type(root, R.id.bind_phone_number_phone, number);
        root.findViewById(R.id.bind_phone_number_get).performClick();
        waitForToast("验证码已发送");
    }
}
