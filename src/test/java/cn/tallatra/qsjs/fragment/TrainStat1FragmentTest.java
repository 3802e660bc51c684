/*
 * Covers the first training state on tab 1 for a user in stat 1: the hall guide, the store list
 * and its search, and a failed search mended by pulling the list. It then follows an accepted
 * invitation that moves the user to stat 2 and on to the train hall and its search, and a refused
 * invitation that leaves the state as it was. Dialogs are found through the shared popup
 * singletons and filtered by shown; rows, guide and invitation are public so other tests can use
 * them.
 */
package cn.tallatra.qsjs.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.TrainHallActivity;
import cn.tallatra.qsjs.tab.Tab1Activity;
import cn.tallatra.qsjs.util.GuideIndexTrainHallUtil;
import cn.tallatra.qsjs.util.PopTrainInvitationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrainStat1FragmentTest extends AppTest {
    private static final String PHONE = "13800000012";
    /**
     * The three stores in the order the unfiltered list shows them.
     */
    private static final List<String> ALL = Arrays.asList("晨光健身中心", "星河训练馆", "城南健身工作室");

    /** The names the list's rows show. */
    public static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only items that are maps are store rows; any other adapter item is skipped, so the
            // names are the stores alone.
            if (list.getAdapter().getItem(i) instanceof Map) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    /** Pulls the list's header down past its height and lets go: the refresh gesture. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // All three events share one time and x 0; the drag is the 400 px move down before the
        // release.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
    }

    /** The dialog when it is the one this test showed last, else null (the utils are shared singletons). */
    private static Dialog shown(Dialog d) {
        // Both the showing check and the identity with the latest dialog are needed, since a
        // singleton can still hold a dialog from an earlier screen or test.
        return d != null && d.isShowing() && d == ShadowDialog.getLatestDialog() ? d : null;
    }

    public static Dialog guide() {
        return shown(GuideIndexTrainHallUtil.getInstance().mCustomProgressDialog);
    }

    public static Dialog invitation() {
        return shown(PopTrainInvitationUtil.getInstance().mCustomProgressDialog);
    }

    @Test
    public void storeSearchGuideAndAcceptedInvitation() {
        signIn(PHONE, true);
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        Tab1Activity tab = c.get();
        await("the guide", () -> guide() != null);
        // The state fragment sits in the tab's container, and the list and the search field are
        // read from its view.
        TrainStat1Fragment stat1 = (TrainStat1Fragment) tab.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = stat1.getView().findViewById(R.id.list_view);
        await("the stores", () -> rows(list).equals(ALL));
        tap(guide().findViewById(R.id.btn_know));
        assertTrue(!GuideIndexTrainHallUtil.getInstance().isShowing());

        ((TextView) stat1.getView().findViewById(R.id.name)).setText("星河");
        await("the search", () -> rows(list).equals(Arrays.asList("星河训练馆")));
        // A search that fails leaves the list to a pull, which asks again. The search's page has
        // settled first: its last page hides the footer.
        View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        await("the search settled", () -> footer.getVisibility() == View.GONE);
        backend.failNext("storeApp/list", "服务器繁忙");
        ((TextView) stat1.getView().findViewById(R.id.name)).setText("晨光");
        awaitToast("服务器繁忙");
        // Each check that does not yet see the single store pulls again, so the gesture repeats
        // until a refresh answers.
        await("the pulled list", () -> {
            if (rows(list).equals(Arrays.asList("晨光健身中心"))) {
                return true;
            }
            pull(list);
            return false;
        });

        // Answers to the earlier status requests must not arrive after the invitation's.
        await("the earlier requests", backend::idle);
        backend.invite(PHONE, 2);
        // Pausing and resuming the tab is what brings up the invitation for store 2 here.
        c.pause().resume();
        await("the invitation", () -> invitation() != null);
        assertEquals("星河训练馆", ((TextView) invitation().findViewById(R.id.invitationStore)).getText().toString());
        assertEquals(View.VISIBLE, stat1.getView().findViewById(R.id.invite).getVisibility());
        tap(invitation().findViewById(R.id.allow));
        await("the invitation answered", () -> PopTrainInvitationUtil.getInstance().mCustomProgressDialog == null
                && stat1.getView().findViewById(R.id.invite).getVisibility() == View.GONE);
        Map<String, Object> user = backend.user(PHONE);
        // storeId is kept as a Long, and stat and invitations as Integers, so the expected values
        // carry those types.
        assertEquals(2L, user.get("storeId"));
        assertEquals(2, user.get("stat"));
        assertEquals(0, user.get("invitations"));

        c.pause().resume();
        // Stat 2 shows as the TrainStat6Fragment after another resume.
        await("stat 2", () -> tab.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainStat6Fragment);
        TrainStat6Fragment stat6 = (TrainStat6Fragment) tab.getSupportFragmentManager().findFragmentById(R.id.container);
        tap(stat6.getView().findViewById(R.id.go_trainHall));
        Activity hall = follow(tab);
        assertTrue(hall instanceof TrainHallActivity);
        ListView hallList = hall.findViewById(R.id.list_view);
        await("the hall's stores", () -> rows(hallList).equals(ALL));
        type(hall, R.id.name, "游泳");
        await("no store found", () -> hallList.getVisibility() == View.GONE);
        // A second empty answer replaces the no-data image, which leaves with the next rows.
        ViewGroup box = (ViewGroup) hallList.getParent();
        // Counted after the first empty answer, with the no-data image in place.
        int children = box.getChildCount();
        type(hall, R.id.name, "游泳馆");
        await("the second empty answer", backend::idle);
        assertEquals(children, box.getChildCount());
        type(hall, R.id.name, "健身");
        await("the hall's search", () -> hallList.getVisibility() == View.VISIBLE
                && rows(hallList).equals(Arrays.asList("晨光健身中心", "城南健身工作室")));
        // The arrival of the rows takes the no-data image out, leaving one child fewer.
        assertEquals(children - 1, box.getChildCount());
    }

    @Test
    public void refusedInvitationLeavesStat1() {
        signIn(PHONE, true);
        backend.invite(PHONE, 1);
        launch(Tab1Activity.class);
        await("the guide", () -> guide() != null);
        // While the guide is up the invitation waits; it shows only once the guide is dismissed.
        assertTrue(invitation() == null);
        tap(guide().findViewById(R.id.btn_know));
        await("the invitation after the guide", () -> invitation() != null);
        tap(invitation().findViewById(R.id.refuse));
        await("the invitation refused", () -> PopTrainInvitationUtil.getInstance().mCustomProgressDialog == null);
        Map<String, Object> user = backend.user(PHONE);
        assertEquals(1, user.get("stat"));
        // Refusing keeps stat 1 and store 0, and it still clears the pending invitation.
        assertEquals(0L, user.get("storeId"));
        assertEquals(0, user.get("invitations"));
    }
}
