/*
 * Checks the profile tab, Tab3Activity: the profile, store and membership display, where each row
 * leads, and how the buy button follows the cached stat. The first test buys the free plan with a
 * SimpleRequest before launching. It then copies the backend's stat into the signed-in UserInfo,
 * so the tab sees a store and membership. The second test sets the stat by hand and taps the
 * button after each change, without relaunching.
 */
package cn.tallatra.qsjs.tab;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.AboutUsActivity;
import cn.tallatra.qsjs.activity.mine.FeedBackActivity;
import cn.tallatra.qsjs.activity.mine.PersonalDataActivity;
import cn.tallatra.qsjs.activity.mine.SettingActivity;
import cn.tallatra.qsjs.activity.mine.TrainHallActivity;
import cn.tallatra.qsjs.activity.mine.TransactionDetailsActivity;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;
import cn.tallatra.qsjs.activity.shop.OpenMembershipActivity;
import cn.tallatra.qsjs.activity.shop.ShopActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Tab3ActivityTest extends AppTest {
    private static final String PHONE = "13800000031";

    @Test
    public void showsProfileAndMembershipAndOpensEachRow() {
        UserInfo userInfo = signIn(PHONE, true);
        // A one-element array lets the anonymous callback set a flag that the lambda can poll.
        final boolean[] paid = new boolean[1];
        // The free month plan of store 1, ordered as BuyMembershipActivity does.
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                paid[0] = true;
            }
        }).requestNoLoad("payApp/pay", "type", 1, "id", 1);
        // The purchase has to complete before the backend's stat and endTime are read.
        await("free plan", () -> paid[0]);
        userInfo.stat = ((Number) backend.user(PHONE).get("stat")).intValue(); // cached by Tab1 as indexStat answers

        Tab3Activity tab = launch(Tab3Activity.class);
        await("profile", () -> "小明".equals(text(tab, R.id.nick)));
        assertEquals("晨光健身中心", text(tab, R.id.storeName));
        // The expiry text wraps the endTime the backend stored for this user.
        assertEquals("于 " + backend.user(PHONE).get("endTime") + " 到期", text(tab, R.id.endTime));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vip_container).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.vip).getVisibility());
        // Loading the profile also fills the assistant's WeChat id and QR path into the shared
        // UserInfo.
        assertEquals("fitness_assistant", userInfo.weixin);
        assertEquals("media/assistant_qr.png", userInfo.weixinQr);

        // Reset first, so the later assertion shows the buy row set it.
        BuyMembershipActivity.isFromIndex = false;
        // Rows and screens pair by index. Each tap's intent is consumed before the next tap.
        int[] rows = {R.id.buy_vip, R.id.storeName, R.id.personal_data_container, R.id.trade_container,
                R.id.feed_back_container, R.id.about_us_container, R.id.setting_container};
        Class<?>[] screens = {BuyMembershipActivity.class, ShopActivity.class, PersonalDataActivity.class,
                TransactionDetailsActivity.class, FeedBackActivity.class, AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(tab, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(BuyMembershipActivity.isFromIndex);
        // The store row opens store 1, the store whose free plan was bought.
        assertEquals(1, ShopActivity.id);
        // The right part of the title bar opens TrainHallActivity.
        tap(((BaseTitleView) tab.findViewById(R.id.base_title)).getLinearLayoutRight());
        assertEquals(TrainHallActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyButtonFollowsStatAndVipStat() {
        UserInfo userInfo = signIn(PHONE, true);
        userInfo.stat = 1;
        Tab3Activity tab = launch(Tab3Activity.class);
        await("profile", () -> "小明".equals(text(tab, R.id.nick)));
        // No store yet: the membership block is hidden, no badge, and the button leads nowhere.
        assertEquals(View.GONE, tab.findViewById(R.id.vip_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.vip).getVisibility());
        assertEquals(View.GONE, ((BaseTitleView) tab.findViewById(R.id.base_title)).getNavRightText().getVisibility());
        tap(tab, R.id.buy_vip);
        // null: without a store, the buy tap starts nothing.
        assertNull(shadowOf(tab).getNextStartedActivity());

        // The button reads stat on every tap, so changing the field is enough: 3 leads to opening
        // a membership, 2 to buying one.
        userInfo.stat = 3;
        tap(tab, R.id.buy_vip);
        assertEquals(OpenMembershipActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        userInfo.stat = 2;
        tap(tab, R.id.buy_vip);
        assertEquals(BuyMembershipActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }
}
