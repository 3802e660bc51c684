/*
 * Fills in the daily habits questionnaire from the first tab, checks the answer map the server
 * stores, and then checks that the tab marks it as done. Its static helpers are shared with the
 * other questionnaire tests. pickHour, submit and confirm drive the time picker, the title bar's
 * send button and the alert that follows it. pick and photo feed a gallery image into a photo
 * slot, answered posts a questionnaire's answers straight to the server, and map builds the
 * expected answer maps.
 */
package cn.tallatra.qsjs.activity.questionnaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab1Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionnaireDailyActivityTest extends AppTest {
    private static final String PHONE = "13800000051";

    /** Sets the open time picker's hour and confirms it. */
    public static void pickHour(int hour) {
        // Acts on whichever dialog opened last, so call it right after tapping a time field.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.frame_picker_hour)).setValue(hour);
        tap(picker.findViewById(R.id.frame_picker_confirm));
    }

    /** The title bar's submit button. */
    public static void submit(Activity questionnaire) {
        tap(((BaseTitleView) questionnaire.findViewById(R.id.base_title)).getLinearLayoutRight());
    }

    /** Confirms the alert that answers can't be changed once sent. */
    public static void confirm() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert must be a SweetAlertDialog that is still showing; otherwise the submit never
        // reached its confirmation step.
        assertTrue(alert instanceof SweetAlertDialog && alert.isShowing());
        tap(alert.findViewById(R.id.confirm_button));
    }

    /** Picks a picture from the gallery for the photo slot and waits until the uploaded copy shows in it. */
    public static void photo(Activity questionnaire, int slot) throws IOException {
        ImageView view = questionnaire.findViewById(slot);
        // The current drawable is kept so the wait can end on any new drawable object, without
        // knowing anything about the uploaded image.
        Drawable before = view.getDrawable();
        pick(questionnaire, slot);
        await("the uploaded picture shown", () -> view.getDrawable() != before);
    }

    /** Picks a picture from the gallery for the photo slot; its upload starts. */
    public static void pick(Activity questionnaire, int slot) throws IOException {
        tap(questionnaire, slot);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.frame_photo_gallery));
        // Each pick overwrites the same picked.jpg in the cache directory with a 120 by 90 JPEG.
        File picked = new File(questionnaire.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery choice started an activity for result; its intent is answered with OK and
        // the file's Uri.
        Intent pick = shadowOf(questionnaire).getNextStartedActivityForResult().intent;
        shadowOf(questionnaire).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Sends a questionnaire's answers the way its screen does. */
    public static void answered(Object... answers) {
        // A flag array lets the anonymous callback signal await once the server has accepted the
        // answers.
        final boolean[] done = new boolean[1];
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0] = true;
            }
        }).requestNoLoad("infoApp/submitInfo", answers);
        await("submitInfo", () -> done[0]);
    }

    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Keys and values alternate. A trailing key with no value throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its later value; for example,
        // map("a", "1", "b", "2") gives {a=1, b=2}.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void dailyHabitsSubmitted() {
        signIn(PHONE, true);
        backend.setStat(PHONE, 4);
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        Tab1Activity tab = c.get();
        await("the questionnaires", () -> tab.findViewById(R.id.daily) != null);
        // The click is repeated until the list has loaded and the click actually starts the
        // questionnaire screen.
        await("the daily questionnaire", () -> tab.findViewById(R.id.daily).performClick() && nextIntent(tab) != null);
        Activity daily = follow(tab);
        assertTrue(daily instanceof QuestionnaireDailyActivity);

        tap(daily, R.id.getUpTime);
        pickHour(6);
        tap(daily, R.id.sleepTime);
        pickHour(22);
        assertEquals("06:00", text(daily, R.id.getUpTime));
        // Tapping the other option reveals its text field, and the typed text joins the first
        // place in the stored list.
        tap(daily, R.id.breakfastPlace1);
        tap(daily, R.id.breakfastPlace_other);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.other_breakfastPlace).getVisibility());
        type(daily, R.id.other_breakfastPlace, "食堂");
        tap(daily, R.id.breakfast2);
        tap(daily, R.id.breakfast1);
        tap(daily, R.id.lunchPlace2);
        tap(daily, R.id.lunch1);
        // lunch2 is tapped twice, so it toggles back off and only lunch1's answer is stored.
        tap(daily, R.id.lunch2);
        tap(daily, R.id.lunch2);
        tap(daily, R.id.dinnerPlace1);
        tap(daily, R.id.dinner6);
        tap(daily, R.id.drink_other);
        type(daily, R.id.other_drink, "豆奶");
        // Snack is never touched, so it is stored with the same default text as every other blank
        // answer in the expected map.
        tap(daily, R.id.extraMeal_has);
        submit(daily);
        confirm();
        awaitToast("提交成功");
        assertTrue(daily.isFinishing());
        assertEquals(map("getUpTime", "06:00", "sleepTime", "22:00", "breakfastPlace", "家里,食堂", "breakfast", "牛奶,鸡蛋",
                "lunchPlace", "公司", "lunch", "米饭", "dinnerPlace", "家里", "dinner", "粥", "snack", "无", "drink", "豆奶",
                "extraMeal", "有"), backend.user(PHONE).get("info1"));

        // Resuming the tab refreshes it, and the daily questionnaire's done mark appears.
        c.pause().resume();
        await("daily done", () -> tab.findViewById(R.id.daily_finish_pic).getVisibility() == View.VISIBLE);
    }
}
