/*
 * Checks the photo viewer that opens from a photo on the records tab. RecordFlows helpers set up a
 * user with a plan and a stage summary, then the tab is launched, and tapping one of the latest
 * photos starts ShowImageActivity. The test reads the viewer's page counter and the "url" argument
 * of whichever pager fragment is visible, first at the opening page and then after moving the
 * pager to the first and last pages.
 */
package cn.tallatra.frame.util.image;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;

import java.time.Duration;

import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.record.MyBitterHistoryActivity;
import cn.tallatra.qsjs.activity.record.RecordFlows;
import cn.tallatra.qsjs.tab.Tab2Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShowImageActivityTest extends RecordFlows {

    /** The page the pager shows. */
    private static Fragment shown(ShowImageActivity viewer) {
        // Advances the main looper clock by 100 ms so the pager's pending page change and fragment
        // visibility hints run before the fragments are scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // The current page is the fragment whose user-visible hint is set; when none is set
            // this returns null and shownUrl then fails on the null.
            if (f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    private static String shownUrl(ShowImageActivity viewer) {
        return shown(viewer).getArguments().getString("url");
    }

    @Test
    public void pagerOpensAtTheTappedPhotoAndCountsPages() {
        planUser();
        String[] latest = stageSummary("63.5", "第一阶段坚持下来了");
        // The field is static, so it is cleared first; otherwise the await below could pass on a
        // value left by an earlier test.
        MyBitterHistoryActivity.shareLink = null;
        Tab2Activity tab = launch(Tab2Activity.class);
        await("summary", () -> MyBitterHistoryActivity.shareLink != null);

        // First and latest photos in turn: the second latest photo is the fourth of six.
        tap(tab, R.id.latestPhoto2);
        // follow waits for the intent the tab fired and starts the viewer from it.
        ShowImageActivity viewer = (ShowImageActivity) follow(tab);
        assertEquals("4 / 6", text(viewer, R.id.image_page));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.activity_showimage_imagepager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(latest[1], shownUrl(viewer));
        // Waits for the opening page's ImageView to get its drawable, so that page's image load
        // has finished before the pager moves.
        await("the photo", () -> ((ImageView) shown(viewer).getView()).getDrawable() != null);

        // The counter shows the pager position plus one over the adapter count: index 0 reads 1 /
        // 6 and index 5 reads 6 / 6.
        pager.setCurrentItem(0);
        assertEquals("1 / 6", text(viewer, R.id.image_page));
        assertEquals(body[0], shownUrl(viewer));
        pager.setCurrentItem(5);
        assertEquals("6 / 6", text(viewer, R.id.image_page));
        assertEquals(latest[2], shownUrl(viewer));
    }
}
