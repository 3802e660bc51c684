/*
 * Tests changing the bound phone from the profile screen. The old number is verified with a code,
 * then the new number gets its own code and replaces the old one on the backend and in the saved
 * user info. The profile is kept as a controller so it can be paused and resumed at the end to
 * show the new number. The second test runs each step's checks, both before and after the backend
 * answers.
 */
package cn.tallatra.qsjs.activity.mine;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the bound phone: BindingPhoneNextActivity (old phone) then BindingPhoneCompleteActivity (new phone). */
public class BindingPhoneCompleteActivityTest extends AppTest {
    private static final String OLD = "13800000051";
    private static final String NEW = "13900000051";

    @Test
    public void changesPhoneInTwoSteps() {
        UserInfo userInfo = signIn(OLD, true);
        // Built through a controller rather than launch so its lifecycle can be driven again at
        // the end.
        ActivityController<PersonalDataActivity> profile = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        await("profile", () -> OLD.equals(text(profile.get(), R.id.phone)));
        tap(profile.get(), R.id.binding_phone_container);
        Activity next = follow(profile.get());
        assertEquals(OLD, text(next, R.id.phone));
        tap(next, R.id.sendValide);
        awaitToast("验证码已发送");
        // The send button stays disabled while its countdown runs.
        assertFalse(next.findViewById(R.id.sendValide).isEnabled());
        type(next, R.id.valideCode, backend.lastCode(OLD));
        tap(next, R.id.next);
        awaitToast("验证成功");

        Activity complete = follow(next);
        assertTrue(complete instanceof BindingPhoneCompleteActivity);
        // Submit starts disabled on the new-number screen.
        assertFalse(complete.findViewById(R.id.submit).isEnabled());
        type(complete, R.id.phone, NEW);
        tap(complete, R.id.sendValide);
        // No toast is awaited here; the send button turning disabled marks a successful send.
        await("code for the new phone", () -> !complete.findViewById(R.id.sendValide).isEnabled());
        type(complete, R.id.valideCode, backend.lastCode(NEW));
        tap(complete, R.id.submit);
        awaitToast("手机号码修改成功");
        // Success finishes both steps, leaving the profile on top.
        assertTrue(next.isFinishing());
        assertTrue(complete.isFinishing());
        assertEquals(NEW, userInfo.phone);
        assertNotNull(backend.user(NEW));
        // The account moved to the new number, so the old number has no user on the backend.
        assertNull(backend.user(OLD));

        // Pausing and resuming makes the profile reload and show the new number.
        profile.pause().resume();
        await("new phone shown", () -> NEW.equals(text(profile.get(), R.id.phone)));
    }

    @Test
    public void checksCodesAndNumbers() {
        // NEW is registered first so it counts as already bound later; signing in as OLD last
        // makes OLD the current user.
        signIn(NEW, true);
        signIn(OLD, true);
        BindingPhoneNextActivity next = launch(BindingPhoneNextActivity.class);
        tap(next, R.id.next);
        assertEquals("请输入验证码", toast());
        type(next, R.id.valideCode, "12345");
        tap(next, R.id.next);
        assertEquals("请输入正确的验证码", toast());
        type(next, R.id.valideCode, "123456"); // no code was sent
        tap(next, R.id.next);
        awaitToast("验证码错误");
        // The wrong code opened no new-number screen.
        assertNull(shadowOf(next).getNextStartedActivity());

        BindingPhoneCompleteActivity complete = launch(BindingPhoneCompleteActivity.class);
        tap(complete, R.id.sendValide);
        assertEquals("请输入手机号码", toast());
        type(complete, R.id.phone, "1380000");
        tap(complete, R.id.sendValide);
        assertEquals("请输入正确手机号码", toast());
        type(complete, R.id.phone, NEW);
        tap(complete, R.id.sendValide);
        // NEW belongs to another account, so the backend refuses to send it a code.
        awaitToast("该手机号已被绑定");
        type(complete, R.id.valideCode, "1234");
        tap(complete, R.id.submit);
        assertEquals("请输入正确的验证码", toast());
        // This number is unbound and the code well formed, but the old number was never verified
        // in this test, so the backend refuses.
        type(complete, R.id.phone, "13700000051");
        type(complete, R.id.valideCode, "123456");
        tap(complete, R.id.submit);
        awaitToast("请先验证原手机号");
        assertFalse(complete.isFinishing());
        // The refusals left the old account in place.
        assertNotNull(backend.user(OLD));
    }
}
