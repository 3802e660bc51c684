/*
 * Drives the Tab1Activity questionnaire flow under Robolectric for a user whose backend stat is
 * set to 4. The four entries unlock in a fixed order: daily, motion, injuries, past. Tapping a
 * locked entry toasts the step that is still due. Each questionnaire's submit button toasts its
 * first unanswered field, and a finished entry shows its done mark after the tab pauses and
 * resumes. One ActivityController is kept for the whole test, so tab state carries from step to
 * step. Most answers are supplied through the imported answered helper rather than by filling
 * every field.
 */
package cn.tallatra.qsjs.fragment;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab1Activity;

import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.answered;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.photo;
import static cn.tallatra.qsjs.activity.questionnaire.QuestionnaireDailyActivityTest.pickHour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TrainStat2FragmentTest extends AppTest {
    private static final String PHONE = "13800000055";

    /** The toast a tap on the view shows (null for none). */
    private static String toastOf(View view) {
        // The reset comes first so that only a toast raised by this tap is returned. Without it, a
        // toast left over from an earlier step could make a check pass.
        ShadowToast.reset();
        tap(view);
        return toast();
    }

    /** Opens the questionnaire of the row. */
    private static Activity open(ActivityController<Tab1Activity> c, int row) {
        tap(c.get(), row);
        return follow(c.get());
    }

    private static View submitButton(Activity questionnaire) {
        // Submit sits on the right side of the BaseTitleView title bar, so its right linear layout
        // is what gets tapped.
        return ((BaseTitleView) questionnaire.findViewById(R.id.base_title)).getLinearLayoutRight();
    }

    @Test
    public void questionnairesOpenInOrderAndCheckTheAnswers() throws IOException {
        signIn(PHONE, true);
        backend.setStat(PHONE, 4);
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        Tab1Activity tab = c.get();
        await("the questionnaires", () -> tab.findViewById(R.id.past) != null);
        // The toast is awaited rather than asserted once. The views exist before the lock does, so
        // a single early check could miss the toast.
        await("the order rule", () -> "请先点击日常习惯".equals(toastOf(tab.findViewById(R.id.past))));
        assertEquals("请先点击日常习惯", toastOf(tab.findViewById(R.id.motion)));
        assertEquals("请先点击日常习惯", toastOf(tab.findViewById(R.id.injuries)));

        Activity daily = open(c, R.id.daily);
        // Each answer filled in moves the toast on to the next missing field. Submit checks get-up
        // time first, then sleep time, then breakfast place, then breakfast content.
        assertEquals("请选择起床时间", toastOf(submitButton(daily)));
        tap(daily, R.id.getUpTime);
        pickHour(7);
        assertEquals("请选择睡觉时间", toastOf(submitButton(daily)));
        tap(daily, R.id.sleepTime);
        pickHour(23);
        // "other" on but left empty is no answer
        tap(daily, R.id.breakfastPlace_other);
        assertEquals("请选择早餐地点", toastOf(submitButton(daily)));
        type(daily, R.id.other_breakfastPlace, "食堂");
        assertEquals("请选择早餐内容", toastOf(submitButton(daily)));
        // The questionnaire is closed without submitting, and answered then provides the full set
        // of daily answers.
        daily.finish();
        answered("getUpTime", "07:00", "sleepTime", "23:00", "breakfastPlace", "食堂", "breakfast", "鸡蛋",
                "lunchPlace", "公司", "lunch", "米饭", "dinner", "粥", "dinnerPlace", "家里", "snack", "无", "drink", "无",
                "extraMeal", "无");

        // Pausing and resuming the tab makes it load the state again, which is how the done mark
        // appears.
        c.pause().resume();
        await("daily done", () -> tab.findViewById(R.id.daily_finish_pic).getVisibility() == View.VISIBLE);
        assertEquals("请先点击运动情况", toastOf(tab.findViewById(R.id.injuries)));
        assertEquals("请先点击运动情况", toastOf(tab.findViewById(R.id.past)));
        tap(tab, R.id.daily);
        // A finished entry starts nothing when tapped.
        assertNull(nextIntent(tab));

        Activity motion = open(c, R.id.motion);
        // not a man: the women's one-minute questions
        assertEquals(View.VISIBLE, motion.findViewById(R.id.woman_motionAbility_container).getVisibility());
        assertEquals("请选择计划锻炼地点", toastOf(submitButton(motion)));
        tap(motion, R.id.place2);
        assertEquals("预想锻炼时间", toastOf(submitButton(motion)));
        tap(motion, R.id.btnTime1);
        pickHour(7);
        // a time already taken by another slot is not kept
        tap(motion, R.id.btnTime2);
        pickHour(7);
        assertEquals("07:00", text(motion, R.id.time1));
        assertEquals("", text(motion, R.id.time2));
        motion.finish();
        answered("place", "户外", "gym", ",,,,,", "time", "07:00", "oneMinute1", "", "oneMinute2", "", "oneMinute3", "",
                "oneMinute4", "");

        c.pause().resume();
        await("motion done", () -> tab.findViewById(R.id.motion_finish_pic).getVisibility() == View.VISIBLE);
        assertEquals("请先点击伤病情况", toastOf(tab.findViewById(R.id.past)));
        // The injuries answers are supplied without ever opening that questionnaire. The lock only
        // governs opening an entry.
        answered("invaliding1", "无", "invaliding2", "无", "invaliding3", "无", "invaliding4", "无", "invaliding5", "无",
                "invaliding6", "无");

        c.pause().resume();
        await("injuries done", () -> tab.findViewById(R.id.injuries_finish_pic).getVisibility() == View.VISIBLE);
        Activity past = open(c, R.id.past);
        assertEquals("请上传正面照", toastOf(submitButton(past)));
        // either slot of a pair will do
        photo(past, R.id.photo4);
        assertEquals("请上传侧面照", toastOf(submitButton(past)));
        photo(past, R.id.photo2);
        // Front and side are now satisfied, so the belly photo is the next field reported missing.
        assertEquals("请上传肚子照", toastOf(submitButton(past)));
    }
}
