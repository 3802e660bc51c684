/*
 * Tests the login screen: sending a code for a phone, the 60-second resend countdown, and signing
 * in with the code the backend issued. Each test reads the issued code back from the backend's
 * record for the phone. A new user lands on the first registration screen and an already
 * registered user on the main tabs. The last test checks the phone and code validation messages
 * and that none of them reaches the backend.
 */
package cn.tallatra.qsjs.activity.login;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.main.MainActivity;
import cn.tallatra.qsjs.tab.MainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
    private static final String PHONE = "13800000001";

    /**
     * Shared first step: the success toast marks the code as sent, after which backend.lastCode
     * holds it for this phone.
     */
    private static void sendCode(Activity login) {
        type(login, R.id.phone, PHONE);
        tap(login, R.id.sendValide);
        awaitToast("验证码已发送");
    }

    @Test
    public void newUserLogsInToRegistration() {
        Activity login = follow(launch(MainActivity.class));
        sendCode(login);
        // The backend issues six-digit codes.
        assertEquals(6, backend.lastCode(PHONE).length());
        // The button counts down from 60 seconds, then can send again.
        assertFalse(login.findViewById(R.id.sendValide).isEnabled());
        assertEquals("60秒", text(login, R.id.sendValide));
        // idleFor advances the looper clock, so the countdown runs without real waiting: one
        // second later the label reads 59秒, and after sixty seconds it is reset and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(login, R.id.sendValide));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", text(login, R.id.sendValide));
        assertTrue(login.findViewById(R.id.sendValide).isEnabled());

        // Picks a six-digit code that always differs from the issued one.
        type(login, R.id.valideCode, backend.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        tap(login, R.id.submit);
        awaitToast("验证码错误");
        assertNull(nextIntent(login));
        // A rejected code creates no user on the backend.
        assertNull(backend.user(PHONE));

        type(login, R.id.valideCode, backend.lastCode(PHONE));
        tap(login, R.id.submit);
        assertTrue(follow(login) instanceof BasicInfoFirstActivity);
        assertEquals(true, backend.user(PHONE).get("isNewUser"));
        assertTrue(WhawkApplication.userInfo.isNewUser);
        assertEquals(PHONE, WhawkApplication.userInfo.phone);
    }

    @Test
    public void existingUserLandsOnMainTabs() {
        UserInfo userInfo = signIn(PHONE, true);
        // The saved key is cleared so the final check shows the key came from this login.
        userInfo.loginKey = null;
        userInfo.save();
        Activity login = launch(LoginActivity.class);
        sendCode(login);
        type(login, R.id.valideCode, backend.lastCode(PHONE));
        tap(login, R.id.submit);
        assertTrue(follow(login) instanceof MainTabActivity);
        assertTrue(login.isFinishing());
        assertFalse(userInfo.isNewUser);
        assertEquals("小明", userInfo.nick);
        assertEquals(backend.user(PHONE).get("loginKey"), userInfo.loginKey);
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeAnyRequest() {
        Activity login = launch(LoginActivity.class);
        tap(login, R.id.sendValide);
        assertEquals("请输入手机号码", toast());
        tap(login, R.id.submit);
        assertEquals("请输入手机号码", toast());
        // Eleven digits but not accepted as a mobile number; both buttons refuse it with the same
        // message.
        type(login, R.id.phone, "12345678901");
        tap(login, R.id.sendValide);
        assertEquals("请输入正确手机号码", toast());
        tap(login, R.id.submit);
        assertEquals("请输入正确手机号码", toast());
        // No code was issued for the refused number.
        assertNull(backend.lastCode("12345678901"));

        type(login, R.id.phone, PHONE);
        tap(login, R.id.submit);
        assertEquals("请输入验证码", toast());
        // Five digits, one short of a code's length.
        type(login, R.id.valideCode, "12345");
        tap(login, R.id.submit);
        assertEquals("请输入正确的验证码", toast());
        assertNull(nextIntent(login));
        assertNull(backend.user(PHONE));
    }
}
