/*
 * Records meals across two days and checks the diet history opened from the second tab. Days are
 * listed newest first, meals without a record are hidden, and each note is joined with its
 * comment. Tapping a meal opens the image viewer over that day's photos.
 */
package cn.tallatra.qsjs.activity.record;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.time.LocalDate;

import cn.tallatra.frame.util.image.ShowImageActivity;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.tab.Tab2Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryDietRecordActivityTest extends RecordFlows {

    @Test
    public void daysShowTheirMealsNewestFirst() {
        planUser();
        // The values meal returns are later compared with the pictures the viewer lists; an empty
        // comment leaves the note standing alone.
        String breakfast = meal(1, "燕麦粥", "");
        String dinner = meal(3, "清蒸鱼", "好难吃");
        // The backend's clock moves one day ahead, so the lunch belongs to tomorrow and heads the
        // list above today's meals.
        backend.advanceDays(1);
        meal(2, "鸡胸肉沙拉", "没吃饱,想吃汉堡");

        Tab2Activity tab = launch(Tab2Activity.class);
        tap(tab, R.id.foodRecord);
        HistoryDietRecordActivity history = (HistoryDietRecordActivity) follow(tab);
        View today = row(history, 0);
        assertEquals(LocalDate.now().plusDays(1).toString(), text(today, R.id.date));
        assertEquals(View.GONE, today.findViewById(R.id.breakfast_container).getVisibility());
        assertEquals(View.VISIBLE, today.findViewById(R.id.lunch_container).getVisibility());
        // Note and comment are joined by a full-width comma, and the comment's own ASCII comma is
        // shown full-width too.
        assertEquals("鸡胸肉沙拉，没吃饱，想吃汉堡", text(today, R.id.lunchNote));
        assertEquals(View.GONE, today.findViewById(R.id.lunchType).getVisibility());

        View yesterday = row(history, 1);
        assertEquals(LocalDate.now().toString(), text(yesterday, R.id.date));
        assertEquals(View.VISIBLE, yesterday.findViewById(R.id.date).getVisibility());
        assertEquals("燕麦粥", text(yesterday, R.id.breakfastNote));
        assertEquals(View.GONE, yesterday.findViewById(R.id.lunch_container).getVisibility());
        assertEquals("清蒸鱼，好难吃", text(yesterday, R.id.dinnerNote));

        // The day's photos open in the viewer at the tapped meal.
        tap(yesterday.findViewById(R.id.dinner));
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("now", 0));
        // datas is static and holds only the tapped day's two photos, breakfast and then dinner,
        // since that day has no lunch.
        assertEquals(2, ShowImageActivity.datas.size());
        assertEquals(breakfast, ShowImageActivity.datas.get(0).get("pic"));
        assertEquals(dinner, ShowImageActivity.datas.get(1).get("pic"));
    }
}
