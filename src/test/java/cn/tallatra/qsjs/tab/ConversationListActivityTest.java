/*
 * Tests ConversationListActivity, the messages tab's list with one row for system messages and one
 * for the joined store's messages, and the MsgActivity lists those rows open. Both tests reach the
 * list through MainTabActivityTest.openTabs and check unread state at three levels: each row's
 * dot, the backend user's newMsgNum, and the messages tab's dot. The first test joins a store
 * through the app's own requests, so a store welcome message exists. The second sends ten system
 * messages and pages through the list, including a page request that fails once.
 */
package cn.tallatra.qsjs.tab;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.MsgActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConversationListActivityTest extends AppTest {
    private static final String PHONE = "13800000002";

    /** Accepts store 1's invitation through the app's requests; the store writes a welcome message. */
    private static void joinStore() {
        backend.invite(PHONE, 1);
        final Object[] id = new Object[1];
        new MapRequest(RuntimeEnvironment.getApplication(), new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                id[0] = map.get("invitationId");
            }
        }).requestNoLoad("trainApp/indexStat");
        // The invitation's id is only known from the indexStat answer, so it must arrive before
        // changeInvitation can be sent.
        await("indexStat", () -> id[0] != null);
        final boolean[] done = new boolean[1];
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0] = true;
            }
        }).requestNoLoad("trainApp/changeInvitation", "isAgree", true, "id", StringUtil.toInt(id[0]));
        await("changeInvitation", () -> done[0]);
    }

    /** The first message row of a message list, once loaded. */
    private static View firstRow(MsgActivity msgs) {
        ListView list = (ListView) msgs.findViewById(R.id.list_view);
        // The wait needs more children than headers plus one. With one header that means at least
        // three children: the header, a message row and one more. The row at index
        // getHeaderViewsCount is then the first message.
        await("message rows", () -> list.getChildCount() > list.getHeaderViewsCount() + 1);
        return list.getChildAt(list.getHeaderViewsCount());
    }

    @Test
    public void systemAndStoreRowsOpenTheirMessagesWhichTurnRead() {
        signIn(PHONE, true);
        joinStore();
        ActivityController<MainTabActivity> tabs = MainTabActivityTest.openTabs("1");
        ConversationListActivity list = (ConversationListActivity) tabs.get().getCurrentActivity();
        await("rows", () -> text(list, R.id.title_shop).length() > 0);
        assertEquals("欢迎使用，选择门店开始您的训练吧", text(list, R.id.content));
        assertEquals(View.VISIBLE, list.findViewById(R.id.news).getVisibility());
        assertEquals("晨光健身中心", text(list, R.id.title_shop));
        assertEquals("欢迎加入晨光健身中心，开通会员即可开始训练", text(list, R.id.content_shop));
        assertEquals(View.VISIBLE, list.findViewById(R.id.news_shop).getVisibility());
        // The store row's time must read as year-month-day hour:minute, for example 2000-01-01
        // 08:30.
        assertTrue(text(list, R.id.time_shop).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ImageView logo = (ImageView) list.findViewById(R.id.default_head_shop);
        // The logo counts as loaded once CircleBitmapDisplayer has drawn it as a circle.
        await("store logo", () -> logo.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);

        // The system row opens the system messages, unread until this listing.
        tap(list, R.id.main);
        MsgActivity msgs = (MsgActivity) follow(list);
        assertEquals(1, MsgActivity.type);
        View row = firstRow(msgs);
        assertEquals("欢迎加入", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.news).getVisibility());
        // After the system listing, one message is still counted as new, the store's. It drops to
        // 0 only after the store listing.
        assertEquals(1L, ((Number) backend.user(PHONE).get("newMsgNum")).longValue());
        tap(row.findViewById(R.id.main));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("欢迎使用，选择门店开始您的训练吧", ((TextView) popup.findViewById(R.id.content)).getText().toString());
        tap(popup.findViewById(R.id.close));
        assertTrue(!popup.isShowing());

        // Back on the tab, only the store row keeps its dot; it opens the store's messages.
        msgs.finish();
        tabs.pause().resume();
        // The system dot disappears only after the tab reloads on resume.
        await("system dot gone", () -> list.findViewById(R.id.news).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.news_shop).getVisibility());
        tap(list, R.id.main_shop);
        msgs = (MsgActivity) follow(list);
        assertEquals(2, MsgActivity.type);
        assertEquals("加入门店", ((TextView) firstRow(msgs).findViewById(R.id.title)).getText().toString());
        // Both lists have now been shown, so nothing is counted as new.
        assertEquals(0L, ((Number) backend.user(PHONE).get("newMsgNum")).longValue());
        // All read: the messages tab loses its dot at the next tab change.
        tap(tabs.get().mTabHost.getTabWidget().getChildTabViewAt(0));
        View dot = tabs.get().mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_new);
        // The tab dot is rechecked only on a tab change, hence the switch to the first tab.
        await("tab dot gone", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void rowWithoutContentHidesAndMessagesPageByTen() {
        signIn(PHONE, true);
        for (int i = 1; i <= 10; i++) {
            backend.sendMessage(PHONE, 1, "通知" + i, "内容" + i);
        }
        ConversationListActivity list = (ConversationListActivity) MainTabActivityTest.openTabs("1").get().getCurrentActivity();
        // The row shows the newest system message's content.
        await("system row", () -> text(list, R.id.content).equals("内容10"));
        // No store message: the store row and its separator stay hidden.
        assertEquals(View.GONE, list.findViewById(R.id.main_shop).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.main_shop_line).getVisibility());

        tap(list, R.id.main);
        MsgActivity msgs = (MsgActivity) follow(list);
        ListView rows = (ListView) msgs.findViewById(R.id.list_view);
        firstRow(msgs);
        // The first page holds ten message rows, counted as the adapter's size minus its headers
        // and footers.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The eleventh, oldest message is not yet listed, so it is still counted as new until the
        // second page arrives.
        assertEquals(1L, ((Number) backend.user(PHONE).get("newMsgNum")).longValue());
        // The footer loads the next page, the eleventh (oldest) message. The list settles about
        // half a second after a page and drops a tap made before that, so the user taps again.
        View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        TextView more = (TextView) ((ViewGroup) footer).getChildAt(0);
        // A page that fails to load is asked for again by the next tap.
        backend.failNext("msgApp/list", "服务器繁忙");
        await("the failed page", () -> {
            // The click is made only while the label reads "查看更多", and it is repeated on each
            // poll, because a tap made before the list settles is dropped.
            if ("查看更多".equals(more.getText().toString())) {
                more.performClick();
            }
            return "服务器繁忙".equals(ShadowToast.getTextOfLatestToast());
        });
        await("second page", () -> {
            if ("查看更多".equals(more.getText().toString())) {
                more.performClick();
            }
            return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 11;
        });
        // The second page listed the last unread message, so the count falls to 0.
        assertEquals(0L, ((Number) backend.user(PHONE).get("newMsgNum")).longValue());
    }
}
