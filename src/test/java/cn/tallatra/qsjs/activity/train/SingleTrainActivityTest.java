/*
 * Runs loop 102 on the single training screen with a 60-second target through its stopwatch:
 * start, pause, a failed time report on leaving, continuing to the target, and leaving after a
 * confirmation. It then checks the server's counts and that the screen's sensor listener goes with
 * it. Timers are driven by hand with tick from GroupTrainStartedActivityTest, 10 ms of fake clock
 * per tick, and planToday keeps the last created MediaPlayer for the sound checks.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.assertSound;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.done;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.lastSound;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.planToday;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.shows;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.tick;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.trainedSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleTrainActivityTest extends AppTest {

    /**
     * Tells the button's states apart by the drawable resource Robolectric records it was created
     * from, so pause and finish are compared by resource id, not by pixels.
     */
    private static int button(SingleTrainActivity s) {
        return shadowOf(((ImageView) s.findViewById(R.id.btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void singleTimedLoop() throws Exception {
        planToday("13800000025");
        SingleTrainActivity.id = 102;
        SingleTrainActivity.num = 60;
        // Set before the screen is built; with unit 2 the target of 60 shows below as 60 秒.
        SingleTrainActivity.numUnit = 2;
        ActivityController<SingleTrainActivity> screen = Robolectric.buildActivity(SingleTrainActivity.class).setup();
        SingleTrainActivity s = screen.get();
        await("loop", () -> text(s, R.id.name).equals("平板支撑"));
        assertEquals("肘部在肩膀正下方，收紧腹部", text(s, R.id.note));
        assertEquals("60", text(s, R.id.num));
        assertEquals("秒", text(s, R.id.unit));
        // The stopwatch stays hidden until the first tap on the button.
        assertFalse(shows(s, R.id.time_container));

        // The stopwatch runs in hundredths of a second and can be paused and continued.
        tap(s, R.id.btn);
        assertTrue(shows(s, R.id.time_container));
        // Each tick adds 10 ms, so about 3000 ticks bring the display to 30.xx; the chime has not
        // sounded because the target is not reached yet.
        tick(s, "timerTask", 10, () -> text(s, R.id.second).startsWith("30."));
        assertEquals("00", text(s, R.id.minute));
        assertFalse(lastSound.isPlaying());
        tap(s, R.id.btn);
        assertEquals(R.mipmap.btn_continue, button(s));
        // Leaving fails to report the time: the screen stays, and the time is reported later.
        backend.failNext("trainApp/updateTime", "网络异常");
        tap(s, R.id.nav_left);
        awaitToast("网络异常");
        assertFalse(s.isFinishing());
        // Continuing resumes from about 30 s, so reaching 01 on the minute takes another 30 s of
        // ticks.
        tap(s, R.id.btn);
        tick(s, "timerTask", 10, () -> text(s, R.id.minute).equals("01"));

        // At the target the time turns orange, the button offers to finish and the chime sounds.
        assertEquals("00.00", text(s, R.id.second));
        assertEquals(Color.parseColor("#f4b627"), ((TextView) s.findViewById(R.id.second)).getCurrentTextColor());
        assertEquals(R.mipmap.btn_over, button(s));
        assertSound(R.raw.motion_finish, false);

        // Leaving now asks first, then completes the loop and reports the time.
        tap(s, R.id.nav_left);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已完成，退出后将会完成该训练。是否继续？",
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        tap(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        await("closed", s::isFinishing);
        // Both totals are 60: the completed count equals the target, and the earlier failed report
        // added nothing to the trained seconds.
        assertEquals(60, done(102));
        assertEquals(60, trainedSeconds());
        // The video's auto-fullscreen sensor, never opened, stops with the screen.
        assertEquals(1, shadowOf((SensorManager) s.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf((SensorManager) s.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }
}
