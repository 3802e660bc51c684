/*
 * Tests buying a store membership. plans() reads the visible plan cards row by row into "name
 * price" strings, using 免费 for free cards. buyAt() opens a store page through the static
 * ShopActivity.id, closes its video and follows the buy button. The first test takes store 1's
 * free month: payment skips the pay screen, returns to the main tabs and updates the backend user.
 * The second test covers a store with no plans, then an accepted invitation to store 2 and its
 * paid plans, stopping at the payment screen because WeChat is not installed.
 */
package cn.tallatra.qsjs.activity.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat6Fragment;
import cn.tallatra.qsjs.tab.MainTabActivity;
import cn.tallatra.qsjs.tab.Tab1Activity;

import static cn.tallatra.qsjs.fragment.TrainStat1FragmentTest.guide;
import static cn.tallatra.qsjs.fragment.TrainStat1FragmentTest.invitation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BuyMembershipActivityTest extends AppTest {
    private static final String PHONE = "13800000031";

    /** The plan cards: name and price, or 免费. */
    private static List<String> plans(Activity buy) {
        List<String> plans = new ArrayList<>();
        ViewGroup rows = buy.findViewById(R.id.price_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View card = row.getChildAt(j);
                // Only visible cards are collected; hidden cards in a row are left out.
                if (card.getVisibility() == View.VISIBLE) {
                    // A visible free marker replaces the price text with 免费.
                    boolean free = card.findViewById(R.id.free).getVisibility() == View.VISIBLE;
                    plans.add(((TextView) card.findViewById(R.id.name)).getText() + " "
                            + (free ? "免费" : ((TextView) card.findViewById(R.id.money)).getText()));
                }
            }
        }
        return plans;
    }

    /** The store's page (store list row) and its buy button. */
    private static Activity buyAt(long store) {
        // The static id must be set before launch, because the screen reads it when it starts.
        ShopActivity.id = store;
        ShopActivity shop = launch(ShopActivity.class);
        // The store name being filled marks the page as loaded.
        await("the store", () -> !text(shop, R.id.name).isEmpty());
        // The video overlay is closed before the buy button is tapped.
        tap(shop, R.id.video_close);
        tap(shop, R.id.buy);
        return follow(shop);
    }

    @Test
    public void freePlanJoinsTheStore() {
        signIn(PHONE, true);
        Activity buy = buyAt(1);
        await("the plans", () -> plans(buy).equals(Arrays.asList("一个月 免费", "季度 299.00", "一年 999.00")));
        // No card has been tapped, yet the total already reads 0, matching the free first plan.
        assertEquals("0", BuyMembershipActivity.tv_money.getText().toString());

        tap(buy, R.id.disclaimerTip);
        Activity disclaimer = follow(buy);
        assertTrue(disclaimer instanceof BuyLicenseActivity);
        assertTrue(text(disclaimer, R.id.license).startsWith("购买须知\n\n一、健康声明"));
        disclaimer.finish();

        // Paying 0 orders at once: a success toast, then the main tabs open and the buy screen
        // finishes.
        tap(buy, R.id.pay);
        awaitToast("购买成功");
        Activity main = follow(buy);
        assertTrue(main instanceof MainTabActivity);
        assertEquals("0", MainTabActivity.tabId);
        assertTrue(buy.isFinishing());
        Map<String, Object> user = backend.user(PHONE);
        // After the purchase the backend holds stat 4, store 1, vipStat 1, an end date one month
        // from today and one record.
        assertEquals(4, user.get("stat"));
        assertEquals(1L, user.get("storeId"));
        assertEquals(1L, ((Number) user.get("vipStat")).longValue());
        assertEquals(LocalDate.now().plusMonths(1).toString(), user.get("endTime"));
        assertEquals(1, user.get("records"));
    }

    @Test
    public void noPlanPickedAndPaidPlanWithoutWeChat() {
        signIn(PHONE, true);
        // nothing picked yet, as on a fresh start; store 3 sells no plan
        BuyMembershipActivity.type = 0;
        Activity none = buyAt(3);
        await("the prices", () -> !text(none, R.id.disclaimerTip).isEmpty());
        assertTrue(plans(none).isEmpty());
        tap(none, R.id.pay);
        // Paying with nothing picked only shows a toast and starts no screen.
        assertEquals("请选择支付金额", toast());
        assertNull(nextIntent(none));

        // a store's invitation accepted, its members' page opens the plans of the user's store
        backend.invite(PHONE, 2);
        // setup runs the full create, start and resume sequence, so the controller can pause and
        // resume the screen later.
        ActivityController<Tab1Activity> c = Robolectric.buildActivity(Tab1Activity.class).setup();
        // The guide dialog comes first and must be dismissed before the invitation dialog appears.
        await("the guide", () -> guide() != null);
        tap(guide().findViewById(R.id.btn_know));
        await("the invitation", () -> invitation() != null);
        tap(invitation().findViewById(R.id.allow));
        await("the invitation accepted", () -> backend.user(PHONE).get("storeId").equals(2L));
        // Pausing and resuming makes the tab reload the user, who is now at the stat that shows
        // TrainStat6Fragment.
        c.pause().resume();
        await("stat 2", () -> c.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainStat6Fragment);
        tap(c.get().getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.go_buyMembership));
        Activity paid = follow(c.get());
        await("the plans", () -> plans(paid).equals(Arrays.asList("一个月 199.00", "季度 499.00", "半年 899.00", "一年 1599.00")));
        // The card tagged "2" is the quarterly plan, so the total becomes 499.00.
        tap(paid.findViewById(R.id.price_container).findViewWithTag("2"));
        assertEquals("499.00", BuyMembershipActivity.tv_money.getText().toString());
        tap(paid, R.id.pay);
        Activity pay = follow(paid);
        assertTrue(pay instanceof PayActivity);
        assertEquals("499.00", text(pay, R.id.totalMoney));
        // The first click unchecks the WeChat box, which the payment-method toast confirms; the
        // second click checks it again.
        pay.findViewById(R.id.cb_wx).performClick();
        tap(pay, R.id.pay);
        assertEquals("请选择支付方式", toast());
        pay.findViewById(R.id.cb_wx).performClick();
        tap(pay, R.id.pay);
        assertEquals("请安装微信", toast());
        assertNull(nextIntent(pay));
        // The failed payment leaves no order, and the user stays at stat 2.
        assertNull(backend.lastOrder(PHONE));
        assertEquals(2, backend.user(PHONE).get("stat"));
    }
}
