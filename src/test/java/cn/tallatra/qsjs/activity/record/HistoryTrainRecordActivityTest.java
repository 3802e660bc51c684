/*
 * Drives the history training record screen end to end. The RecordFlows helpers create a planned
 * user, today's training, a day rating and a stage summary with three photos. The backend then
 * moves two days ahead, so the stage spans three days. The test opens the screen from the second
 * tab and checks the first stage row, its day rows, the picture viewer intent and the filter
 * dialog. Reloads are detected when the list's item at position 1 becomes a different object, so
 * each wait compares against the object captured before confirming. Last, it rebinds a row's data
 * map through the unwrapped adapter to check that the picture views are reset.
 */
package cn.tallatra.qsjs.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.tallatra.frame.component.WHawkSpinner;
import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTrainRecordActivityTest extends RecordFlows {

    /**
     * Fails the test with a NullPointerException if the view has no child with that id.
     */
    private static int visibility(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    @Test
    public void stagesShowDaysRatingsSummaryAndFilter() {
        planUser();
        trainToday();
        // The rank 4 sent here is expected to appear as the first day's completeStr text, and the
        // comment as its comment text.
        simple("trainApp/todayComment", "rank", 4, "comment", "动作越来越标准", "tag", "每天很充实");
        // The returned URLs are kept so that pics[1] can be matched against the viewer's data and
        // reused when rebinding rows.
        String[] pics = stageSummary("63.5", "第一阶段坚持下来了");
        backend.advanceDays(2);

        Tab2Activity tab = launch(Tab2Activity.class);
        tap(tab, R.id.trainRecord);
        HistoryTrainRecordActivity history = (HistoryTrainRecordActivity) follow(tab);
        View stage = row(history, 0);
        assertEquals("第1阶段", text(stage, R.id.stage));
        assertEquals("适应期", text(stage, R.id.title));
        // Three days: the training day, one rest day, and the backend's current day two days
        // later.
        assertEquals("3天", text(stage, R.id.day));
        assertEquals("第一阶段坚持下来了", text(stage, R.id.comment));
        assertEquals(View.GONE, visibility(stage, R.id.reply_container));
        ViewGroup days = (ViewGroup) stage.findViewById(R.id.days_container);
        assertEquals(3, days.getChildCount());
        View first = days.getChildAt(0);
        assertEquals(LocalDate.now().toString(), text(first, R.id.date));
        // trainToday reports 60 s and 300 s, so 360 s in all, which is shown as 6 minutes.
        assertEquals("共6分钟", text(first, R.id.time));
        assertEquals("有点挑战", text(first, R.id.completeStr));
        assertEquals("动作越来越标准", text(first, R.id.comment));
        assertEquals(View.GONE, visibility(first, R.id.not_finished));
        // The middle day has no training and shows the rest marker.
        assertEquals(View.VISIBLE, visibility(days.getChildAt(1), R.id.rest));
        View today = days.getChildAt(2);
        assertEquals(View.VISIBLE, visibility(today, R.id.not_finished));
        // Today has no rating yet, so its rank area is hidden and the not-finished marker shows.
        assertEquals(View.GONE, visibility(today, R.id.rank_container));

        tap(stage.findViewById(R.id.commentPic2));
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The second picture tapped starts the viewer with the extra now set to 2, while the
        // static ShowImageActivity.datas holds that picture at index 1.
        assertEquals(2, viewer.getIntExtra("now", 0));
        assertEquals(pics[1], ShowImageActivity.datas.get(1).get("pic"));

        // The filter: the user's trainings, "only stages" hides the days.
        tap(history.baseTitleView.getLinearLayoutRight());
        Dialog filter = ShadowDialog.getLatestDialog();
        WHawkSpinner options = (WHawkSpinner) filter.findViewById(R.id.options);
        assertEquals("全部", options.getText().toString());
        tap(options);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Two options: the "all" entry and the single stage this user has.
        assertEquals(2, list.getAdapter().getCount());
        tap(list.getAdapter().getView(1, null, list));
        assertEquals("适应期", options.getText().toString());
        // Checks the "only stages" box before confirming.
        filter.findViewById(R.id.cb).performClick();
        ListView rows = (ListView) history.findViewById(R.id.list_view);
        // Captured so the wait below can tell the reloaded list from the old one.
        Object before = rows.getItemAtPosition(1);
        tap(filter.findViewById(R.id.confirm));
        assertEquals(false, filter.isShowing());
        await("reloaded", () -> rows.getItemAtPosition(1) != null && rows.getItemAtPosition(1) != before);
        assertEquals(View.GONE, visibility(row(history, 0), R.id.days_container));
        assertEquals("适应期", text(row(history, 0), R.id.title));

        // Unchecked and closed unconfirmed, the box opens checked again and confirming keeps it.
        tap(history.baseTitleView.getLinearLayoutRight());
        // Unchecks the box and then closes the dialog without confirming, so the change must not
        // be kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        tap(history.baseTitleView.getLinearLayoutRight());
        Dialog again = ShadowDialog.getLatestDialog();
        // The reopened dialog shows the last confirmed state, not the unconfirmed click.
        assertTrue(((CheckBox) again.findViewById(R.id.cb)).isChecked());
        Object shown = rows.getItemAtPosition(1);
        tap(again.findViewById(R.id.confirm));
        await("reloaded", () -> rows.getItemAtPosition(1) != null && rows.getItemAtPosition(1) != shown);
        assertEquals(View.GONE, visibility(row(history, 0), R.id.days_container));

        // The row bound again to a stage with two pictures, then none, shows none of the old ones.
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) rows.getItemAtPosition(1);
        // The list adapter is wrapped because the list has header or footer views, so it is
        // unwrapped to reach notifyDataSetChanged.
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        item.put("commentPic", Arrays.asList(pics[0], pics[1]));
        adapter.notifyDataSetChanged();
        // performClick returns false when no listener is attached, so the third slot keeps no
        // handler from the earlier three-picture binding.
        assertFalse(row(history, 0).findViewById(R.id.commentPic3).performClick());
        item.put("commentPic", new ArrayList<>());
        adapter.notifyDataSetChanged();
        // An empty picture list hides the whole picture container.
        assertEquals(View.GONE, visibility(row(history, 0), R.id.commentPic_container));
    }
}
