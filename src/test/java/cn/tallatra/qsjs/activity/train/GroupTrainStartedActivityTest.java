package cn.tallatra.qsjs.activity.train;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.call;
import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.toStat5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens time the session with System.currentTimeMillis: instrumenting their package puts it
 * on the fake clock, which the tests move on.
 */
@Config(instrumentedPackages = "cn.tallatra.qsjs.activity.train")
public class GroupTrainStartedActivityTest extends AppTest {
    static MediaPlayer lastSound;

    /** Signs in and reaches today's plan: free store plan, the four questionnaires, a coach's plan. */
    static void planToday(String phone) {
        toStat5(phone);
        backend.assignPlan(phone);
        // The last sound created is kept.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastSound = player);
    }

    /** Today's plan as the server answers it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> today() {
        final Object[] out = new Object[1];
        new MapRequest(RuntimeEnvironment.getApplication(), new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                out[0] = obj;
            }
        }).requestNoLoad("trainApp/todayTrain");
        await("todayTrain", () -> out[0] != null);
        return (Map<String, Object>) out[0];
    }

    /** completeNum of today's loop. */
    @SuppressWarnings("unchecked")
    static long done(long loopId) {
        for (Map<String, Object> row : (List<Map<String, Object>>) today().get("loops")) {
            if (((Double) row.get("id")).longValue() == loopId) {
                return ((Double) row.get("completeNum")).longValue();
            }
        }
        throw new AssertionError("no loop " + loopId);
    }

    static long trainedSeconds() {
        return ((Double) today().get("completeTimeLength")).longValue();
    }

    /** The server holds the seconds the fake clock ran, give or take the frames' own ticks. */
    static void assertTrained(long seconds) {
        long stored = trainedSeconds();
        assertTrue("trained " + stored + " s, clock " + seconds + " s", Math.abs(stored - seconds) <= 1);
    }

    /**
     * The screens count down with java.util.Timer, which runs on the wall clock: this cancels the
     * task the field holds and runs it by hand, stepMs of the fake clock before each tick, until
     * done holds or the screen drops that task.
     */
    static void tick(Activity a, String field, long stepMs, BooleanSupplier done) throws Exception {
        Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        TimerTask task = (TimerTask) f.get(a);
        if (task == null) {
            return;
        }
        task.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && f.get(a) == task) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            task.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean shows(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** The number a ColorArcProgressBar draws. */
    static String bar(Activity a, int id) {
        View v = a.findViewById(id);
        if (v.getWidth() == 0) {
            return "";
        }
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c).getTextHistoryCount() == 0 ? "" : shadowOf(c).getDrawnTextEvent(0).text;
    }

    static void assertSound(int raw, boolean looping) {
        assertEquals(raw, shadowOf(lastSound).getSourceResId());
        assertTrue(lastSound.isPlaying());
        assertEquals(looping, lastSound.isLooping());
    }

    /** Runs a timed action of the session out once the screen's timer has shown its count. */
    static void timedAction(Activity s) throws Exception {
        await("countdown", () -> !bar(s, R.id.time_train_bar).isEmpty());
        tick(s, "actionTimerTask", 1000, () -> false);
    }

    /** Waits for the rest popup, checks the next action it names and lets the rest run out. */
    static void rest(Activity s, String next, String num) throws Exception {
        await("rest before " + next, () -> shows(s, R.id.pop_restTime_container));
        assertEquals(next, text(s, R.id.pop_nextActionName));
        assertEquals(num, text(s, R.id.pop_nextActionNum));
        tick(s, "timerTask", 1000, () -> false);
        assertFalse(shows(s, R.id.pop_restTime_container));
    }

    @Test
    public void groupLoopSession() throws Exception {
        planToday("13800000024");
        GroupTrainActivity.id = 101;
        GroupTrainActivity preview = launch(GroupTrainActivity.class);
        await("loop", () -> text(preview, R.id.title).equals("核心燃脂循环"));
        View list = preview.findViewById(R.id.list_view);
        assertEquals("动态热身", ((android.widget.TextView) list.findViewById(R.id.name)).getText().toString());
        assertEquals("30秒", ((android.widget.TextView) list.findViewById(R.id.seconds)).getText().toString());
        assertEquals("20", ((android.widget.TextView) list.findViewById(R.id.group_restTime)).getText().toString());
        assertTrue(shows(preview, R.id.guide1) && shows(preview, R.id.guide2));
        tap(preview, R.id.guide1);
        tap(preview, R.id.guide2);
        assertEquals("开始训练", text(preview, R.id.start));
        tap(preview, R.id.start);
        Activity s = follow(preview);
        long start = SystemClock.uptimeMillis();

        // Cycle 1: a timed action counted down on the arc with the count-down sound.
        await("first action", () -> text(s, R.id.actionName).equals("开合跳"));
        assertEquals("20秒", text(s, R.id.actionNum));
        assertEquals("1", text(s, R.id.completeNum));
        assertEquals("2", text(s, R.id.num));
        await("countdown", () -> !bar(s, R.id.time_train_bar).isEmpty());
        tick(s, "actionTimerTask", 1000, () -> bar(s, R.id.time_train_bar).equals("15"));
        assertSound(R.raw.count_down, true);
        tick(s, "actionTimerTask", 1000, () -> bar(s, R.id.time_train_bar).equals("0"));
        assertSound(R.raw.motion_finish, false);
        tick(s, "actionTimerTask", 1000, () -> false);
        // "Rest more" ends the rest and leaves the next action paused; the pause is not trained time.
        await("rest", () -> shows(s, R.id.pop_restTime_container));
        assertEquals("俯卧撑", text(s, R.id.pop_nextActionName));
        assertEquals("10个", text(s, R.id.pop_nextActionNum));
        tap(s, R.id.pop_restMore);
        assertFalse(shows(s, R.id.pop_restTime_container));
        assertEquals("俯卧撑", text(s, R.id.actionName));
        assertTrue(shows(s, R.id.num_train_continue));
        assertFalse(shows(s, R.id.num_train_complete));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tap(s, R.id.num_train_continue);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        tap(s, R.id.num_train_complete);
        await("rest", () -> shows(s, R.id.pop_restTime_container));
        assertSound(R.raw.count_down, true);
        tick(s, "timerTask", 1000, () -> bar(s, R.id.pop_time_bar).equals("0"));
        assertSound(R.raw.time_over, false);
        tick(s, "timerTask", 1000, () -> false);
        assertEquals("徒手深蹲", text(s, R.id.actionName));
        tap(s, R.id.num_train_complete);
        // The group rest previews the next cycle and its first action.
        await("group rest", () -> shows(s, R.id.pop_restTime_container));
        assertEquals("2", text(s, R.id.completeNum));
        rest(s, "开合跳", "20秒");

        // Cycle 2 starts once the server has counted cycle 1; after it the session ends.
        await("cycle 2", () -> text(s, R.id.actionName).equals("开合跳"));
        assertEquals(1, done(101));
        assertEquals("2", text(s, R.id.completeNum));
        // A paused countdown keeps its count, and the pause is not trained time either.
        await("countdown", () -> !bar(s, R.id.time_train_bar).isEmpty());
        tick(s, "actionTimerTask", 1000, () -> bar(s, R.id.time_train_bar).equals("10"));
        tap(s, R.id.time_train_pause);
        assertTrue(shows(s, R.id.time_train_continue));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("10", bar(s, R.id.time_train_bar));
        tap(s, R.id.time_train_continue);
        timedAction(s);
        rest(s, "俯卧撑", "10个");
        tap(s, R.id.num_train_complete);
        rest(s, "徒手深蹲", "15个");
        tap(s, R.id.num_train_complete);
        long trained = (SystemClock.uptimeMillis() - start) / 1000 - 30 - 40;
        await("session end", () -> s.isFinishing() && preview.isFinishing());
        assertFalse(shows(s, R.id.pop_restTime_container));
        assertEquals(2, done(101));
        assertTrained(trained);

        // The guides were dismissed once for good.
        GroupTrainActivity again = launch(GroupTrainActivity.class);
        assertFalse(shows(again, R.id.guide1) || shows(again, R.id.guide2));
        assertEquals("开始训练", text(again, R.id.start));
    }

    @Test
    public void loopNotLoaded() {
        planToday("13800000028");
        // The loop fails to load: leaving the screen then has no action to pause.
        backend.failNext("trainApp/loop", "网络异常");
        GroupTrainStartedActivity.id = 101;
        ActivityController<GroupTrainStartedActivity> session = Robolectric.buildActivity(GroupTrainStartedActivity.class).setup();
        awaitToast("网络异常");
        session.pause();
        assertFalse(shows(session.get(), R.id.num_train_container) || shows(session.get(), R.id.time_train_container));
    }

    @Test
    public void completionRules() throws Exception {
        planToday("13800000027");
        // Leaving a group session early reports the trained time and counts no cycle.
        GroupTrainStartedActivity.id = 101;
        ActivityController<GroupTrainStartedActivity> session = Robolectric.buildActivity(GroupTrainStartedActivity.class).setup();
        Activity first = session.get();
        long start = SystemClock.uptimeMillis();
        await("countdown", () -> !bar(first, R.id.time_train_bar).isEmpty());
        tick(first, "actionTimerTask", 1000, () -> bar(first, R.id.time_train_bar).equals("12"));
        tap(first, R.id.nav_left);
        long trained = (SystemClock.uptimeMillis() - start) / 1000;
        await("left", first::isFinishing);
        // the screen pauses on its way out, and the time it reported is not banked again
        session.pause();
        assertEquals(0, done(101));
        assertTrained(trained);

        // The server's count decides the last cycle: with cycle 1 counted the session is cycle 2
        // of 2, and it ends after it without a group rest; the loop is then done (2 of 2).
        call("trainApp/completeOneLoop", "id", 101);
        Activity last = launch(GroupTrainStartedActivity.class);
        start = SystemClock.uptimeMillis();
        await("cycle 2", () -> text(last, R.id.completeNum).equals("2"));
        timedAction(last);
        rest(last, "俯卧撑", "10个");
        tap(last, R.id.num_train_complete);
        rest(last, "徒手深蹲", "15个");
        tap(last, R.id.num_train_complete);
        trained += (SystemClock.uptimeMillis() - start) / 1000;
        await("session end", last::isFinishing);
        assertFalse(shows(last, R.id.pop_restTime_container));
        assertEquals(2, done(101));
        assertTrained(trained);

        // Leaving a single loop early reports only the time; the stopwatch resumes from it.
        SingleTrainActivity.id = 102;
        SingleTrainActivity.num = 60;
        SingleTrainActivity.numUnit = 2;
        long before = trainedSeconds();
        SingleTrainActivity single = launch(SingleTrainActivity.class);
        await("single", () -> text(single, R.id.name).equals("平板支撑"));
        tap(single, R.id.btn);
        tick(single, "timerTask", 10, () -> text(single, R.id.second).startsWith("10."));
        tap(single, R.id.nav_left);
        await("left", single::isFinishing);
        assertEquals(0, done(102));
        assertEquals(before + 10, trainedSeconds());
        SingleTrainActivity back = launch(SingleTrainActivity.class);
        assertEquals("00", text(back, R.id.minute));
        assertTrue(text(back, R.id.second).startsWith("10."));
    }
}
