/*
 * Follows an assigned plan from the stat-4 fragment to the stage plan screen and checks the days
 * it builds as child views: a training day with three loops and their actions, and a rest day
 * without a time length. It also opens the stage note and a day's note in the popup and closes the
 * last one with the back key.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat3FragmentTest;
import cn.tallatra.qsjs.fragment.TrainStat4Fragment;
import cn.tallatra.qsjs.util.PopMsgUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TswkTrainActivityTest extends AppTest {

    @Test
    public void stagePlanDaysLoopsAndNotes() {
        TrainStat3FragmentTest.toStat5("13800000071");
        backend.assignPlan("13800000071");
        TrainStat4Fragment today = TrainStat3FragmentTest.showStat(TrainStat4Fragment.class, R.id.planNumber, "1");
        tap(today.getView().findViewById(R.id.go_tswkTrain));
        Activity plan = follow(today.getActivity());
        assertTrue(plan instanceof TswkTrainActivity);
        ViewGroup days = plan.findViewById(R.id.days_container);
        // Days are child views of a container, not adapter rows, so the wait is on the child
        // count.
        await("the stage's days", () -> days.getChildCount() == 3);

        View day1 = days.getChildAt(0);
        assertEquals("第1天", text(day1, R.id.day));
        assertEquals("7", text(day1, R.id.timeLength));
        ViewGroup loops = day1.findViewById(R.id.loops_container);
        assertEquals(3, loops.getChildCount());
        // Loop rows sit inside each day's loops container, and action rows sit inside each loop's
        // actions container.
        View group = loops.getChildAt(0);
        assertEquals("核心燃脂循环", text(group, R.id.loops_name));
        assertEquals("2", text(group, R.id.loops_num));
        // The group loop's length reads 5 in 分钟, while the second loop's length is given in 秒.
        assertEquals("5", text(group, R.id.loops_timeLength));
        assertEquals("分钟", text(group, R.id.timeLengthUnit));
        assertEquals(View.GONE, group.findViewById(R.id.tag_choose).getVisibility());
        View jump = ((ViewGroup) group.findViewById(R.id.actions_container)).getChildAt(0);
        assertEquals("开合跳 20 秒", text(jump, R.id.actions_name) + " " + text(jump, R.id.actions_num) + " " + text(jump, R.id.unit));
        assertEquals("秒", text(loops.getChildAt(1), R.id.timeLengthUnit));
        // Only the third loop shows the choice tag.
        assertEquals(View.VISIBLE, loops.getChildAt(2).findViewById(R.id.tag_choose).getVisibility());

        View rest = days.getChildAt(1);
        assertEquals(View.VISIBLE, rest.findViewById(R.id.rest).getVisibility());
        assertEquals(View.GONE, rest.findViewById(R.id.timeLength_container).getVisibility());

        // the stage note and a day's note open in the note popup
        tap(plan, R.id.go_note);
        // The singleton's dialog field is read again after each tap to get the popup that tap
        // opened.
        Dialog note = PopMsgUtil.getInstance().mCustomProgressDialog;
        assertEquals("本阶段训练摘要", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals(text(plan.getWindow().getDecorView(), R.id.note), ((TextView) note.findViewById(R.id.content)).getText().toString());
        tap(rest.findViewById(R.id.note));
        note = PopMsgUtil.getInstance().mCustomProgressDialog;
        assertEquals("第2天摘要", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals("休息日，保证睡眠，适当散步放松。", ((TextView) note.findViewById(R.id.content)).getText().toString());
        // the back key closes it as the close icon does
        note.onBackPressed();
        // Back on the dialog must leave the util reporting nothing shown.
        await("note closed by back", () -> !PopMsgUtil.getInstance().isShowing());
    }
}
