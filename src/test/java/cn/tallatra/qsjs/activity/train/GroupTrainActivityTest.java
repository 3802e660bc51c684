/*
 * Tests action video playback across the group training preview, its started session and a single
 * training screen. planToday, shows and tick are reused from GroupTrainStartedActivityTest. The
 * preview streams the warm-up video with a mobile data notice until the download manager holds the
 * file; after that the local path plays without the notice. The session's rest popup plays the
 * next action's video, and closing it or pressing Back leaves that action waiting. A gif cover is
 * checked by drawing real pixels.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.frame.util.jcvideoplayerlib.JCVideoPlayer;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.planToday;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.shows;
import static cn.tallatra.qsjs.activity.train.GroupTrainStartedActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTrainActivityTest extends AppTest {

    private static JCVideoPlayer player(Activity a) {
        return a.findViewById(R.id.jc_video);
    }

    /**
     * Lists the listeners registered on the shadowed SensorManager of the application.
     */
    private static List<SensorEventListener> sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .getListeners();
    }

    private static boolean playing(Activity a) {
        return player(a).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING;
    }

    /** The colour drawn at the middle of the view, 0 while it draws nothing. */
    private static int drawn(View v) {
        // A view not yet laid out has width 0, and Bitmap.createBitmap throws for a zero size, so
        // 0 is returned instead.
        if (v.getWidth() == 0) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // A transparent middle pixel also reads 0, so only an opaque or coloured draw counts.
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /**
     * Native graphics mode makes View.draw produce real pixels, which drawn() needs for the gif
     * check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void actionVideos() throws Exception {
        planToday("13800000026");
        String warm = "https://app-server.example/media/warm.mp4";
        // The static id must be set before the activity is built.
        GroupTrainActivity.id = 101;
        ActivityController<GroupTrainActivity> preview = Robolectric.buildActivity(GroupTrainActivity.class).setup();
        GroupTrainActivity g = preview.get();
        await("loop", () -> text(g, R.id.title).equals("核心燃脂循环"));
        // Both guide overlays are dismissed in turn before the list can be used.
        tap(g, R.id.guide1);
        tap(g, R.id.guide2);

        // Not downloaded yet: the warm-up video streams, with the mobile data notice.
        View warmVideo = g.findViewById(R.id.list_view).findViewById(R.id.video);
        tap(warmVideo);
        assertTrue(shows(g, R.id.playVideo_container));
        assertEquals("动态热身", text(g, R.id.video_name));
        assertEquals("活动肩、髋、膝关节，让身体微微出汗", text(g, R.id.video_ad));
        assertEquals(warm, player(g).url);
        await("stream playing", () -> playing(g));
        await("data notice", () -> shows(g, R.id.remind_container));
        // After the remind timer task runs, the data notice is hidden.
        tick(g, "remindTimerTask", 1000, () -> false);
        assertFalse(shows(g, R.id.remind_container));
        tap(g, R.id.video_close);
        assertFalse(shows(g, R.id.playVideo_container));
        assertFalse(playing(g));
        // The auto-fullscreen sensor listens while the screen is shown, and only then.
        assertEquals(1, sensors().size());
        preview.pause();
        // Pausing removes the listener and resuming adds it back, keeping the count at 0 or 1.
        assertTrue(sensors().isEmpty());
        preview.resume();
        assertEquals(1, sensors().size());

        // Downloaded as the day's plan queues it: the file plays, without the notice.
        String task = FileUtil.getEncoderByMd5(warm);
        // The task key is the MD5 of the URL, the same key the screen looks up.
        WhawkApplication.manager.addTask(task, warm, "warm.mp4");
        WhawkApplication.manager.startAllTask();
        await("download", () -> !WhawkApplication.manager.getSQLDownLoadInfo(g, task).getFilePath().isEmpty());
        String file = WhawkApplication.manager.getSQLDownLoadInfo(g, task).getFilePath();
        tap(warmVideo);
        // With the file present, the player gets the local path instead of the URL.
        assertEquals(file, player(g).url);
        await("file playing", () -> playing(g));
        assertFalse(shows(g, R.id.remind_container));
        tap(g, R.id.video_close);

        // In the session the rest popup shows the next action's video; after it that action waits.
        tap(g, R.id.start);
        // The session is built from the intent the preview started, so it carries the same loop.
        ActivityController<GroupTrainStartedActivity> session =
                Robolectric.buildActivity(GroupTrainStartedActivity.class, shadowOf(g).getNextStartedActivity()).setup();
        Activity s = session.get();
        // The preview is paused so its listener is removed, leaving only the session's listener
        // counted below.
        preview.pause();
        await("session", () -> text(s, R.id.actionName).equals("开合跳"));
        // Running the action timer ends the first action and opens the rest popup.
        tick(s, "actionTimerTask", 1000, () -> false);
        await("rest", () -> shows(s, R.id.pop_restTime_container));
        tap(s, R.id.pop_playVideo);
        assertFalse(shows(s, R.id.pop_restTime_container));
        assertEquals("俯卧撑", text(s, R.id.video_name));
        await("next action playing", () -> playing(s));
        tap(s, R.id.video_close);
        assertFalse(shows(s, R.id.playVideo_container));
        assertEquals("俯卧撑", text(s, R.id.actionName));
        // The next action waits for the continue button instead of starting by itself.
        assertTrue(shows(s, R.id.num_train_continue));
        // Closed with Back, it leaves the next action waiting too, and a row's video then closes
        // without moving on.
        tap(s, R.id.num_train_continue);
        // Continue starts the waiting action, and complete finishes it, which opens the rest popup
        // again.
        tap(s, R.id.num_train_complete);
        await("rest", () -> shows(s, R.id.pop_restTime_container));
        tap(s, R.id.pop_playVideo);
        // Back closes the popup's video, and the next action does not start.
        s.onBackPressed();
        assertEquals("徒手深蹲", text(s, R.id.actionName));
        tap(s.findViewById(R.id.list_view).findViewById(R.id.video));
        tap(s, R.id.video_close);
        assertEquals("徒手深蹲", text(s, R.id.actionName));
        // Closing a row's video changes neither the action nor the completed count.
        assertEquals("1", text(s, R.id.completeNum));
        assertEquals(1, sensors().size());
        // Pausing the session removes its listener, leaving none.
        session.pause();
        assertTrue(sensors().isEmpty());

        // A cover ending in gif is shown animated instead of a player.
        SingleTrainActivity.id = 103;
        SingleTrainActivity.num = 1;
        SingleTrainActivity.numUnit = 3;
        SingleTrainActivity single = launch(SingleTrainActivity.class);
        await("stretch", () -> text(single, R.id.name).equals("全身拉伸"));
        tap(single, R.id.action_container);
        assertTrue(shows(single, R.id.gif_view));
        assertFalse(shows(single, R.id.jc_video) || shows(single, R.id.video_pic));
        // Drawing may start only after loading and layout, so the test waits for a non-zero middle
        // pixel.
        await("gif drawn", () -> drawn(single.findViewById(R.id.gif_view)) != 0);
    }
}
