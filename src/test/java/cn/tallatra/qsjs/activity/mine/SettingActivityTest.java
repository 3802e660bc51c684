/*
 * Exercises the settings screen against the test backend: push toggling, three daily reminder time
 * slots, the image and video cache sizes and how they are cleared, and signing out. The screen
 * stores each change on the server and then reloads the settings from it, so the tests wait on
 * backend state before reading the slots again. fill creates cache files of exact sizes for the
 * size labels to report.
 */
package cn.tallatra.qsjs.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.login.LoginActivity;
import cn.tallatra.qsjs.tab.Tab3Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
    private static final String PHONE = "13800000081";

    @Test
    public void changesSettingsClearsCachesAndSignsOut() throws Exception {
        UserInfo userInfo = signIn(PHONE, true);
        // Image caches in two folders add up: 1 MiB plus 0.5 MiB shows as 1.5M, while the 2 MiB
        // video shows on its own as 2.0M.
        fill(new File(Constants.IMG_CACHE_PATH, "a.jpg"), 1024 * 1024);
        fill(new File(Constants.SDCARD_IMG_PATH, "b.jpg"), 512 * 1024);
        fill(new File(Constants.SDCARD_VIDEO_PATH, "c.mp4"), 2 * 1024 * 1024);
        // A tab screen is opened first so the test can check that signing out also finishes the
        // activities opened before settings.
        Activity before = launch(Tab3Activity.class);
        SettingActivity screen = launch(SettingActivity.class);
        // The signed-in UserInfo's isPushAlert turning true marks the settings as loaded.
        await("settings", () -> userInfo.isPushAlert);
        assertEquals("1.5M", text(screen, R.id.cache));
        assertEquals("2.0M", text(screen, R.id.video_cache));

        screen.findViewById(R.id.switch_btn).performClick(); // the switch handles its own click
        await("push off", () -> Boolean.FALSE.equals(backend.user(PHONE).get("isPushAlert")));
        // The reload that follows refills the slots from the server, as a user's next tap would wait for.
        await("reloaded", backend::idle);
        tap(screen, R.id.btnTime1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.frame_picker_hour)).setValue(8);
        // Hour 8 on the first slot's picker becomes 08:00; the third slot is confirmed without
        // changes, and its default is 19:00 in the stored list.
        tap(picker.findViewById(R.id.frame_picker_confirm));
        assertEquals("08:00", text(screen, R.id.time1));
        tap(screen, R.id.btnTime3);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_picker_confirm));
        // The slots are stored as one comma-joined string in slot order, and the empty middle slot
        // is left out.
        await("times stored", () -> "08:00,19:00".equals(backend.user(PHONE).get("time")));
        // The server's answer fills the slots from the left.
        await("reloaded", () -> "19:00".equals(text(screen, R.id.time2)));

        tap(screen, R.id.clear_cache_container);
        // Each clear asks for confirmation in a SweetAlert dialog, and the size label drops to
        // 0.0M as soon as it is confirmed.
        tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertEquals("0.0M", text(screen, R.id.cache));
        tap(screen, R.id.clear_video_cache_container);
        tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertEquals("0.0M", text(screen, R.id.video_cache));
        // Clearing the video cache empties the folder itself, not only the label.
        assertEquals(0, new File(Constants.SDCARD_VIDEO_PATH).list().length);

        tap(screen, R.id.sign_out);
        tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(before.isFinishing());
        // A UserInfo read afresh has no login key, so signing out cleared the stored session.
        assertNull(new UserInfo(screen).loginKey);
    }

    @Test
    public void timeSlotsRefuseDuplicatesAndClearOnSecondTap() {
        UserInfo userInfo = signIn(PHONE, true);
        SettingActivity screen = launch(SettingActivity.class);
        await("settings", () -> userInfo.isPushAlert);
        // Confirming slot 1 without changes stores the picker's default, 07:00.
        tap(screen, R.id.btnTime1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_picker_confirm));
        await("first time stored", () -> "07:00".equals(backend.user(PHONE).get("time")));
        tap(screen, R.id.btnTime2);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.frame_picker_hour)).setValue(7);
        // Hour 7 on slot 2 duplicates slot 1, so the slot stays empty and nothing new is stored.
        tap(picker.findViewById(R.id.frame_picker_confirm));
        assertEquals("", text(screen, R.id.time2));
        // Tapping a filled slot clears it instead of opening the picker, and the server's list
        // becomes empty.
        tap(screen, R.id.btnTime1);
        assertEquals("", text(screen, R.id.time1));
        await("time cleared", () -> "".equals(backend.user(PHONE).get("time")));

        tap(screen, R.id.sign_out);
        // Cancelling the sign-out alert starts no activity and leaves the server's login key as
        // signIn set it.
        tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(userInfo.loginKey, backend.user(PHONE).get("loginKey"));
    }

    /** The screen reloads the server's list: slots past it are emptied, and a filled slot switches off at one tap. */
    @Test
    public void reloadedSlotsFollowTheServersList() {
        signIn(PHONE, true);
        // A one-element array lets the anonymous callback set a flag that the await lambda reads.
        final boolean[] done = new boolean[1];
        // The three times are written straight through the settings endpoint before the screen
        // opens, so it loads with all three slots filled.
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0] = true;
            }
        }).requestNoLoad("userApp/changeSetting", "isPushAlert", true, "time", "06:30,12:15,20:45");
        await("times stored", () -> done[0]);
        SettingActivity screen = launch(SettingActivity.class);
        await("settings", () -> "20:45".equals(text(screen, R.id.time3)));

        tap(screen, R.id.btnTime2);
        // Removing the middle time leaves 06:30,20:45; the reload then shifts 20:45 left into slot
        // 2 and empties slot 3.
        await("slot 2 off", () -> "06:30,20:45".equals(backend.user(PHONE).get("time")));
        await("reloaded", () -> "".equals(text(screen, R.id.time3)));
        assertEquals("20:45", text(screen, R.id.time2));
        screen.findViewById(R.id.switch_btn).performClick();
        await("push off", () -> Boolean.FALSE.equals(backend.user(PHONE).get("isPushAlert")));
        // Switching push off sends the settings again but keeps the time list as it was.
        assertEquals("06:30,20:45", backend.user(PHONE).get("time"));
    }

    private static void fill(File file, int size) throws Exception {
        // setLength gives the file its exact size, for example 1024 * 1024 bytes for 1 MiB,
        // without writing any content.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
    }
}
