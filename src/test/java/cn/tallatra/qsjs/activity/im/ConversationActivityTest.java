/*
 * Checks that a store's customer-service button opens a chat with the store's service account, and
 * that the messages tab then lists that chat with a row that reopens it. The shop's data loads
 * from the backend, so the test waits for the store name before tapping. The tabs are opened
 * through MainTabActivityTest.openTabs with tab "1", and the current tab activity is the
 * conversation list.
 */
package cn.tallatra.qsjs.activity.im;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.shop.ShopActivity;
import cn.tallatra.qsjs.tab.ConversationListActivity;
import cn.tallatra.qsjs.tab.MainTabActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConversationActivityTest extends AppTest {

    @Test
    public void storeServiceOpensChatThatTheMessagesTabLists() {
        signIn("13800000003", true);
        // ShopActivity.id is static and picks the store the activity loads; on the backend, store
        // 1 is 晨光健身中心.
        ShopActivity.id = 1;
        ShopActivity shop = launch(ShopActivity.class);
        await("store", () -> text(shop, R.id.name).equals("晨光健身中心"));
        // The first visit plays the store's video, which blocks the buttons until it is closed.
        tap(shop, R.id.video_close);
        tap(shop, R.id.service);
        Activity chat = follow(shop);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals("晨光健身中心客服", text(chat, R.id.title));
        // The chat is started from a URI whose targetId query names the service account, here s1.
        assertEquals("s1", chat.getIntent().getData().getQueryParameter("targetId"));
        tap(chat, R.id.nav_left);
        assertTrue(chat.isFinishing());

        // The messages tab lists the conversation; its row opens the chat again.
        ConversationListActivity list = (ConversationListActivity) MainTabActivityTest.openTabs("1").get().getCurrentActivity();
        ArrayList<View> found = new ArrayList<View>();
        list.findViewById(R.id.conversationlist).findViewsWithText(found, "晨光健身中心客服", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Waits until the empty-list placeholder is hidden, so the listed row is on screen before
        // it is tapped.
        await("list shown", () -> list.findViewById(R.id.noMsg).getVisibility() == View.GONE);
        // The click listener sits on the row, which is the parent of the text view that matched
        // the title.
        tap((View) found.get(0).getParent());
        Activity again = follow(list);
        assertEquals("晨光健身中心客服", text(again, R.id.title));
    }
}
