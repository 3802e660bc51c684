/*
 * Walks a newly signed-in user through the two registration screens. The first takes the name,
 * gender and birthday, and the second has height and weight rulers with a live BMI, an agreement
 * box and save. The first test follows the whole path into the main tabs and checks both what the
 * backend stored and what WhawkApplication.userInfo got back. The second test checks the messages
 * for a blank nickname, a missing birthday and an unticked agreement, and that the backend still
 * holds the user as new.
 */
package cn.tallatra.qsjs.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.MainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BasicInfoFirstActivityTest extends AppTest {
    private static final String PHONE = "13800000001";

    /** The title bar's right-hand button ("下一步" / "完成"). */
    private static void tapTitleRight(Activity activity) {
        tap(((BaseTitleView) activity.findViewById(R.id.base_title)).getLinearLayoutRight());
    }

    /** Drags the ruler to the left by whole ticks (each tick 10 dp), which raises its value. */
    private static void drag(Activity activity, int id, int ticks) {
        View ruler = activity.findViewById(id);
        // Tick spacing in pixels is 10 dp times the screen density, so at density 1.0 one tick is
        // 10 px.
        float spacing = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The finger goes down half a tick beyond the requested count and moves back to x = 20.
        // For example, 5 ticks at density 1.0 start at 20 + 5.5 × 10 = 75 px and travel 55 px.
        float x = 20 + (ticks + 0.5f) * spacing;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // All three events share one timestamp; only x changes between the down event and the
        // move.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 10, 0));
    }

    @Test
    public void newUserRegistersAndOpensMainTabs() {
        signIn(PHONE, false);
        Activity first = launch(BasicInfoFirstActivity.class);
        type(first, R.id.name, "小红");
        tap(first, R.id.man);
        tap(first, R.id.birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.frame_picker_date)).updateDate(1992, 4, 20);
        // DatePicker months count from 0, so updateDate(1992, 4, 20) is 20 May, shown as
        // 1992-05-20.
        tap(picker.findViewById(R.id.frame_picker_confirm));
        assertEquals("1992-05-20", text(first, R.id.birthday));
        tapTitleRight(first);

        Activity second = follow(first);
        assertTrue(second instanceof BasicInfoSecondActivity);
        // The rulers start at 165 cm and 55 kg: 55 / 1.65² = 55 / 2.7225 ≈ 20.2.
        assertEquals("20.2", text(second, R.id.bmi));
        assertEquals("健康", text(second, R.id.bmiStat));
        // A height tick is 1 cm and a weight tick 0.1 kg, so the rulers end at 165 + 5 = 170 cm
        // and 55 + 200 × 0.1 = 75 kg.
        drag(second, R.id.ruler_height, 5);
        drag(second, R.id.ruler_weight, 200);
        assertEquals("170.0", text(second, R.id.height));
        assertEquals("75.0", text(second, R.id.weight));
        // 75 / 1.70² = 75 / 2.89 ≈ 25.95, shown to one decimal as 26.0, which the screen rates 过重.
        assertEquals("26.0", text(second, R.id.bmi));
        assertEquals("过重", text(second, R.id.bmiStat));
        // A check box has no click listener of its own: performClick ticks it and answers false.
        second.findViewById(R.id.cb_wx).performClick();
        tapTitleRight(second);
        awaitToast("保存成功");

        // Saving finishes both registration screens and opens the main tabs.
        assertTrue(follow(second) instanceof MainTabActivity);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // The backend keeps stature and weight as whole-number strings, while the screen shows one
        // decimal.
        Map<String, Object> user = backend.user(PHONE);
        assertEquals("小红", user.get("nick"));
        assertEquals(1, user.get("gender"));
        assertEquals("1992-05-20", user.get("birthday"));
        assertEquals("170", user.get("stature"));
        assertEquals("75", user.get("weight"));
        assertEquals(false, user.get("isNewUser"));
        // userApp/userInfo gave the stored profile back.
        assertEquals("小红", WhawkApplication.userInfo.nick);
        assertEquals("170", WhawkApplication.userInfo.stature);
        assertEquals("75", WhawkApplication.userInfo.weight);
    }

    @Test
    public void nickBirthdayAndAgreementAreRequired() {
        signIn(PHONE, false);
        Activity first = launch(BasicInfoFirstActivity.class);
        // A whitespace-only name counts as no nickname.
        type(first, R.id.name, "  ");
        tapTitleRight(first);
        assertEquals("请输入昵称", toast());
        type(first, R.id.name, "小红");
        tapTitleRight(first);
        assertEquals("请输入生日", toast());
        // Neither refused tap started another screen.
        assertNull(nextIntent(first));

        // Typing the date straight into the field satisfies the birthday check without the picker
        // dialog.
        type(first, R.id.birthday, "1992-05-20");
        tapTitleRight(first);
        Activity second = follow(first);
        // 81 kg at 165 cm: a BMI between the overweight and the obese ranges
        drag(second, R.id.ruler_weight, 260);
        // 55 + 260 × 0.1 = 81 kg, and 81 / 2.7225 ≈ 29.75, shown as 29.8.
        assertEquals("29.8", text(second, R.id.bmi));
        assertEquals("轻度肥胖", text(second, R.id.bmiStat));
        tapTitleRight(second);
        assertEquals("请阅读并同意《注册协议》", toast());
        assertNull(nextIntent(second));
        // After the refusals, the backend's stored profile is unchanged: the nickname is still
        // empty and the user is still new.
        assertEquals("", backend.user(PHONE).get("nick"));
        assertEquals(true, backend.user(PHONE).get("isNewUser"));
    }
}
