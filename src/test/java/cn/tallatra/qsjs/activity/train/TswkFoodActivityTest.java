/*
 * Opens the week's meal plan from the stat-3 fragment's no-plan note. It checks the seven day
 * rows, the today marker and the scroll to today's row, and the two note popups. It then checks a
 * week that has only a note, set by writing into the fake backend's catalogue.
 */
package cn.tallatra.qsjs.activity.train;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat3Fragment;
import cn.tallatra.qsjs.fragment.TrainStat3FragmentTest;
import cn.tallatra.qsjs.util.PopMsgUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TswkFoodActivityTest extends AppTest {

    @Test
    public void weekFoodRowsTodayAndPopups() {
        TrainStat3FragmentTest.toStat5("13800000081");
        TrainStat3Fragment f = TrainStat3FragmentTest.showStat(TrainStat3Fragment.class, R.id.noPlanNote2, "请耐心等待");
        tap(f.getView().findViewById(R.id.go_tswkRecommend));
        Activity food = follow(f.getActivity());
        assertTrue(food instanceof TswkFoodActivity);
        ListView list = food.findViewById(R.id.list_view);
        // The list's adapter is wrapped for its headers; the inner adapter holds only the days, so
        // the counts and indexes below are day numbers.
        ListAdapter days = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await("the week's days", () -> days.getCount() == 7);

        String[] names = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        // Calendar counts Sunday as 1 up to Saturday as 7; adding 5 mod 7 puts Monday at 0 and
        // Sunday at 6, e.g. Wednesday 4 gives 9 % 7 = 2, which is 星期三.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            View row = days.getView(i, null, list);
            assertEquals(names[i], text(row, R.id.week));
            assertEquals(i == today ? View.VISIBLE : View.GONE, row.findViewById(R.id.today).getVisibility());
        }
        // the list moves to today's row (after the pull header and the note header)
        assertEquals(today + 2, list.getSelectedItemPosition());
        View monday = days.getView(0, null, list);
        assertEquals("燕麦粥，鸡蛋1个", text(monday, R.id.breakfast));
        // Only Monday's row shows the add block; Tuesday's hides it.
        assertEquals(View.VISIBLE, monday.findViewById(R.id.add_container).getVisibility());
        assertEquals(View.GONE, days.getView(1, null, list).findViewById(R.id.add_container).getVisibility());

        // the week's note and the food count open in the note popup
        tap(food, R.id.note_container);
        // The popup util is a singleton, so its dialog field is read again after each tap to get
        // the popup that tap opened.
        Dialog note = PopMsgUtil.getInstance().mCustomProgressDialog;
        assertEquals("本周食物摘要", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals(text(food.getWindow().getDecorView(), R.id.note), ((TextView) note.findViewById(R.id.content)).getText().toString());
        tap(food, R.id.foodCount);
        note = PopMsgUtil.getInstance().mCustomProgressDialog;
        assertEquals("本周食材", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals("主食每餐一拳，蛋白质每餐一掌心，蔬菜每餐两捧。", ((TextView) note.findViewById(R.id.content)).getText().toString());

        // A week without a meal plan yet: the note and no days.
        ReflectionHelpers.<Map<String, Object>>getField(backend, "cat").put("weekFood", Collections.singletonMap("note", "暂无"));
        // The backend's catalogue entry now holds only a note, and a fresh launch shows it with an
        // empty day list.
        Activity empty = launch(TswkFoodActivity.class);
        await("the empty week", () -> "暂无".equals(text(empty.getWindow().getDecorView(), R.id.note)));
        assertEquals(0, ((HeaderViewListAdapter) ((ListView) empty.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter().getCount());
    }
}
