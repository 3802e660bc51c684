/*
 * Tests TrainStat4Fragment, the Tab1 fragment that shows today's plan once a plan is assigned on
 * top of stat 5. open builds that state with TrainStat3FragmentTest's helpers and the backend,
 * then keeps the activity controller and the fragment in fields that later helpers use, so open
 * must run first. reload pauses and resumes that controller and waits until the plan-completion
 * row is rebuilt, which shows that todayTrain was answered again. Loops are completed by direct
 * app requests and the backend day can be advanced, so the tests step through a plan's days. Along
 * the way they check the stage note, the loop list, meal records, the day rating prompt and the
 * stage summary prompt.
 */
package cn.tallatra.qsjs.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.util.FileUtil;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.train.GroupTrainActivity;
import cn.tallatra.qsjs.activity.train.SingleTrainActivity;
import cn.tallatra.qsjs.tab.Tab1Activity;
import cn.tallatra.qsjs.util.PopMsgUtil;
import cn.tallatra.qsjs.util.PopTodayTrainSummaryUtil;

import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.call;
import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.pickFromGallery;
import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.takePhoto;
import static cn.tallatra.qsjs.fragment.TrainStat3FragmentTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainStat4FragmentTest extends AppTest {
    private static final String PHONE = "13800000061";
    private ActivityController<Tab1Activity> tab;
    private TrainStat4Fragment f;

    @Before
    public void closePopups() {
        // Both popups are reached through getInstance, so the same objects can span tests. Hiding
        // them first keeps each test's isShowing checks about its own popups.
        PopMsgUtil.getInstance().hideDiag();
        PopTodayTrainSummaryUtil.getInstance().hideDiag();
    }

    /** Stat 6 with the plan's first day, Tab1 showing today's plan. */
    private void open() {
        TrainStat3FragmentTest.toStat5(PHONE);
        backend.assignPlan(PHONE);
        tab = Robolectric.buildActivity(Tab1Activity.class).setup();
        // Each poll scans the support fragments again, since the fragment can appear after setup.
        // The wait ends only when the loop list has rows, not merely when the fragment exists.
        await("today's plan", () -> {
            for (android.support.v4.app.Fragment x : tab.get().getSupportFragmentManager().getFragments()) {
                if (x instanceof TrainStat4Fragment && x.getView() != null) {
                    f = (TrainStat4Fragment) x;
                }
            }
            return f != null && ((ListView) view(f, R.id.list_view)).getCount() > 0;
        });
    }

    /** Leaves the tab and comes back (e.g. from a training screen): todayTrain loads again. */
    private void reload(String what) {
        LinearLayout icons = (LinearLayout) view(f, R.id.planCompletion_container);
        // The container stays the same, but its first child is replaced when a todayTrain answer
        // is applied. Comparing that child by identity with the one held before the pause is what
        // tells that the reload happened.
        View old = icons.getChildAt(0);
        tab.pause().resume();
        await(what, () -> icons.getChildAt(0) != old);
    }

    private static void finishLoops() {
        // Loop 101 needs two completions and loop 102 one to finish the day; the optional third
        // loop is not needed. In ratingAndStageSummaryPrompts, two calls for 101 alone bring no
        // rating prompt, while adding 102 does.
        call("trainApp/completeOneLoop", "id", 101);
        call("trainApp/completeOneLoop", "id", 101);
        call("trainApp/completeOneLoop", "id", 102);
    }

    private String text(int id) {
        return text(f.getView(), id);
    }

    private static String text(Dialog d, int id) {
        // Dialog views are found through the window's decor view.
        return text(d.getWindow().getDecorView(), id);
    }

    /** Presses and releases the back key in the popup, as the user does. */
    private static void back(PopupWindow pop) {
        View decor = pop.getContentView().getRootView();
        // Both the down and the up event are sent, as a real key press would send them, and the
        // popup must be closed afterwards.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(pop.isShowing());
    }

    private static int icon(View v) {
        // This reads the resource id the ImageView's drawable was created from, through
        // Robolectric's shadow, so icons can be compared with mipmap ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void todaysPlan() throws IOException {
        open();
        // the stage note, once per stage
        Dialog note = PopMsgUtil.getInstance().mCustomProgressDialog;
        assertEquals("本阶段训练摘要", text(note, R.id.title));
        assertTrue(text(note, R.id.content).startsWith("本阶段以适应训练节奏为主"));
        tap(note.findViewById(R.id.close));
        assertEquals(View.VISIBLE, view(f, R.id.train_container).getVisibility());
        assertEquals("1", text(R.id.planNumber));
        // The container's first child holds ten icons. The first starts as train_task and becomes
        // train_finished once today is done and rated.
        LinearLayout icons = (LinearLayout) ((LinearLayout) view(f, R.id.planCompletion_container)).getChildAt(0);
        assertEquals(10, icons.getChildCount());
        assertEquals(R.mipmap.train_task, icon(icons.getChildAt(0)));

        // the loop list: a group loop, a single loop and an optional one
        ListView loops = (ListView) view(f, R.id.list_view);
        assertEquals(3, loops.getCount());
        // Rows are built straight from the adapter rather than read from laid-out children, so all
        // three are available regardless of layout.
        View group = loops.getAdapter().getView(0, null, loops);
        View single = loops.getAdapter().getView(1, null, loops);
        View optional = loops.getAdapter().getView(2, null, loops);
        assertEquals("核心燃脂循环", text(group, R.id.name));
        assertEquals("已完成（组）", text(group, R.id.completeStr));
        assertEquals(View.GONE, group.findViewById(R.id.tag_choose).getVisibility());
        assertEquals("已完成（秒）", text(single, R.id.completeStr));
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tag_choose).getVisibility());
        tap(group.findViewById(R.id.item));
        // Tapping a row starts the matching training activity and sets that activity's static id.
        // The single loop also sets num to 60.
        assertEquals(GroupTrainActivity.class.getName(), shadowOf(tab.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, GroupTrainActivity.id);
        tap(single.findViewById(R.id.item));
        assertEquals(SingleTrainActivity.class.getName(), shadowOf(tab.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102, SingleTrainActivity.id);
        assertEquals(60, SingleTrainActivity.num);

        // the loops' videos are fetched ahead
        for (String v : new String[] {"warm", "jumping_jack", "push_up", "plank"}) {
            // Each download record is keyed by the MD5 of the video address made with FileUtil,
            // and it counts as fetched once its file path is not empty.
            String id = FileUtil.getEncoderByMd5("https://app-server.example/media/" + v + ".mp4");
            await(v + " video", () -> !WhawkApplication.manager.getSQLDownLoadInfo(null, id).getFilePath().isEmpty());
        }

        // a meal: add lunch with a photo, then delete it (the popup closed with back opens again)
        tap(view(f, R.id.lunchPic));
        PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first popup is closed with back. The next tap must then create a new popup rather
        // than reuse the closed one.
        back(closed);
        tap(view(f, R.id.lunchPic));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop != closed && pop.isShowing());
        ImageView shown = pop.getContentView().findViewById(R.id.foodPic);
        Drawable empty = shown.getDrawable();
        tap(shown);
        pickFromGallery(f);
        tap(pop.getContentView().findViewById(R.id.foodTag4));
        await("photo uploaded and shown", () -> shown.getDrawable() != empty);
        tap(pop.getContentView().findViewById(R.id.confirm));
        await("lunch saved", () -> view(f, R.id.lunchDel).getVisibility() == View.VISIBLE);
        // No note was typed, so lunchNote shows only foodTag4's text.
        assertEquals("想吃汉堡", text(R.id.lunchNote));
        tap(view(f, R.id.lunchDel));
        tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        await("lunch deleted", () -> view(f, R.id.lunchDel).getVisibility() == View.GONE);

        // once every loop is done the day asks for a rating
        assertEquals(View.GONE, view(f, R.id.todayTrain).getVisibility());
        finishLoops();
        // Finishing every loop brings the rating dialog on reload. The stage note stays closed
        // because it shows once per stage.
        reload("rating prompt");
        assertTrue(PopTodayTrainSummaryUtil.getInstance().isShowing());
        assertFalse(PopMsgUtil.getInstance().isShowing());
        Dialog rating = PopTodayTrainSummaryUtil.getInstance().mCustomProgressDialog;
        tap(rating.findViewById(R.id.star4));
        tap(rating.findViewById(R.id.planTag2));
        tap(rating.findViewById(R.id.confirm));
        // The saved rating shows the chosen tag's text in todayRankNote, and the prompt closes.
        await("rated", () -> "有点挑战".equals(text(R.id.todayRankNote)));
        assertFalse(PopTodayTrainSummaryUtil.getInstance().isShowing());
        assertEquals(View.VISIBLE, view(f, R.id.todayTrain).getVisibility());
        assertEquals(R.mipmap.star_yellow, icon(view(f, R.id.star4)));
        // The row is read again, because the reloads rebuilt it and the reference taken earlier
        // points at the old child.
        icons = (LinearLayout) ((LinearLayout) view(f, R.id.planCompletion_container)).getChildAt(0);
        assertEquals(R.mipmap.train_finished, icon(icons.getChildAt(0)));
    }

    @Test
    public void ratingAndStageSummaryPrompts() throws IOException {
        open();
        tap(PopMsgUtil.getInstance().mCustomProgressDialog.findViewById(R.id.close));
        // part of the day done: no rating prompt
        call("trainApp/completeOneLoop", "id", 101);
        call("trainApp/completeOneLoop", "id", 101);
        // Reporting 300 seconds for loop 101 shows up as "5" in completeTimeLength, that is 300 /
        // 60 minutes. The day is still unfinished, so no popup shows.
        call("trainApp/updateTime", "id", 101, "length", 300);
        reload("part done");
        assertEquals("5", text(R.id.completeTimeLength));
        assertFalse(PopTodayTrainSummaryUtil.getInstance().isShowing());
        assertFalse(PopMsgUtil.getInstance().isShowing());

        // the whole day done and not rated: the prompt, which needs a star and a comment or a tag
        call("trainApp/completeOneLoop", "id", 102);
        reload("rating prompt");
        assertTrue(PopTodayTrainSummaryUtil.getInstance().isShowing());
        Dialog rating = PopTodayTrainSummaryUtil.getInstance().mCustomProgressDialog;
        // Confirm checks the star first and then the comment. Each toast names the first thing
        // missing.
        tap(rating.findViewById(R.id.confirm));
        assertEquals("请选择评分", toast());
        tap(rating.findViewById(R.id.star3));
        tap(rating.findViewById(R.id.confirm));
        assertEquals("请输入评论", toast());
        tap(rating.findViewById(R.id.close));
        // Closing without rating leaves the day unrated, so every reload prompts again.
        reload("prompt again while unrated");
        assertTrue(PopTodayTrainSummaryUtil.getInstance().isShowing());
        // The stage summary entry is hidden on the stage's first day.
        assertEquals(View.GONE, view(f, R.id.stageSummary_container).getVisibility());
        PopTodayTrainSummaryUtil.getInstance().mCustomProgressDialog.onBackPressed();
        await("prompt closed by back", () -> !PopTodayTrainSummaryUtil.getInstance().isShowing());

        // the rest day: no rating prompt, and the stage is not complete yet
        backend.advanceDays(1);
        reload("rest day");
        assertEquals(View.VISIBLE, view(f, R.id.rest_container).getVisibility());
        assertFalse(PopTodayTrainSummaryUtil.getInstance().isShowing());
        // No popup window has been created at all in this test so far.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // the last day done but not rated: the rating prompt, not the stage summary
        backend.advanceDays(1);
        finishLoops();
        reload("last day done");
        assertTrue(PopTodayTrainSummaryUtil.getInstance().isShowing());
        // On the last day the stage summary entry appears. The rating dialog still comes first,
        // and no summary popup is created.
        assertEquals(View.VISIBLE, view(f, R.id.stageSummary_container).getVisibility());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        tap(PopTodayTrainSummaryUtil.getInstance().mCustomProgressDialog.findViewById(R.id.close));

        // after the plan's days (a rest day) with every day complete: the stage summary prompt
        backend.advanceDays(1);
        reload("stage summary prompt");
        // The stage summary prompt is a PopupWindow, unlike the rating Dialog.
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // closed with back, it opens again by hand
        back(prompt);
        tap(view(f, R.id.stageSummary));
        PopupWindow summary = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(summary != prompt && summary.isShowing());
        View con = summary.getContentView();
        // The weight comes prefilled from the server.
        assertEquals("65", text(con, R.id.weight));
        tap(con.findViewById(R.id.confirm));
        assertEquals("请上传正面照", toast());
        // front by camera, side and belly from the gallery
        for (int id : new int[] {R.id.pic1, R.id.pic2, R.id.pic3}) {
            ImageView pic = con.findViewById(id);
            Drawable none = pic.getDrawable();
            tap(pic);
            if (id == R.id.pic1) {
                takePhoto(f);
            } else {
                pickFromGallery(f);
            }
            // Each photo is awaited before the next is tapped, so the chooser and the result
            // belong to one slot at a time.
            await("photo", () -> pic.getDrawable() != none);
        }
        tap(con.findViewById(R.id.confirm));
        // With all three photos in place, the comment or tag is the next thing checked.
        assertEquals("请输入评论", toast());
        ((TextView) con.findViewById(R.id.weight)).setText("63.5");
        tap(con.findViewById(R.id.planTag3));
        tap(con.findViewById(R.id.confirm));
        await("summary saved", () -> !summary.isShowing());
        // The saved summary shows the chosen tag's text as the plan comment.
        await("summary shown", () -> "每天很充实".equals(text(R.id.planComment)));
        // a summary exists: no prompt again
        reload("reloaded");
        // The latest popup is still the saved summary, so the reload created no new prompt.
        assertTrue(summary == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // opened by hand it shows what the server stored
        tap(view(f, R.id.stageSummary));
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The form now shows the stored 63.5 instead of the earlier 65.
        assertEquals("63.5", text(again, R.id.weight));
    }
}
