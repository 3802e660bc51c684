/*
 * Checks that Tab1Activity keeps exactly one fragment in R.id.container, chosen by the user's stat
 * from the backend. The fragment is replaced when the stat changes and the activity resumes. The
 * run goes through stats 1, 3, 2, 1, 4, 5, 6, so the second 1 checks a swap back to an earlier
 * fragment.
 */
package cn.tallatra.qsjs.tab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat1Fragment;
import cn.tallatra.qsjs.fragment.TrainStat2Fragment;
import cn.tallatra.qsjs.fragment.TrainStat3Fragment;
import cn.tallatra.qsjs.fragment.TrainStat4Fragment;
import cn.tallatra.qsjs.fragment.TrainStat5Fragment;
import cn.tallatra.qsjs.fragment.TrainStat6Fragment;

import static org.junit.Assert.assertEquals;

public class Tab1ActivityTest extends AppTest {
    private static final String PHONE = "13800000011";

    /** Each stat the server answers shows its own fragment, alone in the container. */
    @Test
    public void statPicksTheFragmentAndAChangeSwapsIt() {
        signIn(PHONE, true);
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        Tab1Activity tab = c.get();
        // The arrays pair by index: 1 shows TrainStat1, 3 shows TrainStat5, 2 shows TrainStat6, 4
        // shows TrainStat2, 5 shows TrainStat3, and 6 shows TrainStat4.
        int[] stats = {1, 3, 2, 1, 4, 5, 6};
        Class<?>[] shown = {TrainStat1Fragment.class, TrainStat5Fragment.class, TrainStat6Fragment.class,
                TrainStat1Fragment.class, TrainStat2Fragment.class, TrainStat3Fragment.class, TrainStat4Fragment.class};
        for (int i = 0; i < stats.length; i++) {
            // Stat 6 is reached by assigning a plan instead of setting the number directly.
            if (stats[i] == 6) {
                backend.assignPlan(PHONE);
            } else {
                backend.setStat(PHONE, stats[i]);
            }
            if (i > 0) {
                // The first pass relies on setup(); later passes pause and resume so the activity
                // asks for the stat again.
                c.pause().resume();
            }
            Class<?> fragment = shown[i];
            // the stat 1 page asks for the stat too: its answer lands before the check
            await("stat " + stats[i], () -> backend.idle() && fragment.isInstance(
                    tab.getSupportFragmentManager().findFragmentById(R.id.container)));
            // The activity's cached userInfo.stat must match what the backend answered.
            assertEquals(stats[i], tab.userInfo.stat);
            // A count of one shows the old fragment was replaced, not stacked under the new one.
            assertEquals(1, tab.getSupportFragmentManager().getFragments().size());
        }
    }
}
