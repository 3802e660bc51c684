/*
 * Checks the transaction history list. Two orders for store 1 are placed through the pay endpoint
 * and the latest is marked paid. The list must then show the paid order first, with its code,
 * store, plan, length and price, and the free order after it as the last row.
 */
package cn.tallatra.qsjs.activity.mine;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertEquals;

public class TransactionDetailsActivityTest extends AppTest {
    private static final String PHONE = "13800000091";

    @Test
    public void listsPaymentsNewestFirst() {
        signIn(PHONE, true);
        // Counts the two request callbacks, and await waits until both have arrived.
        final int[] done = new int[1];
        // The free month plan of store 1, then a season plan paid by WeChat (as BuyMembershipActivity and PayActivity order them).
        new SimpleRequest(RuntimeEnvironment.getApplication(), new Callback<String>() {
            @Override
            public void onSuccess(String obj) {
                done[0]++;
            }
        }).requestNoLoad("payApp/pay", "type", 1, "id", 1);
        new MapRequest(RuntimeEnvironment.getApplication(), new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {
                done[0]++;
            }
        }).requestNoLoad("payApp/pay", "type", 2, "id", 1, "openId", "wx-open-id");
        await("orders", () -> done[0] == 2);
        // Only the last order is marked paid, so the newest row carries its code and the 299.00
        // price.
        String code = backend.lastOrder(PHONE);
        backend.setPaid(code);

        TransactionDetailsActivity screen = launch(TransactionDetailsActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Rows are read past any header views, so the index held in first is the newest record.
        int first = list.getHeaderViewsCount();
        await("records", () -> list.getCount() >= first + 2);
        // getView builds each row straight from the adapter, so no scrolling is needed.
        View paid = list.getAdapter().getView(first, null, list);
        View free = list.getAdapter().getView(first + 1, null, list);
        assertEquals(code, text(paid, R.id.code));
        assertEquals("晨光健身中心", text(paid, R.id.title));
        assertEquals("门店会员（季度）", text(paid, R.id.content));
        assertEquals("3个月", text(paid, R.id.length));
        assertEquals("299.00", text(paid, R.id.money));
        // The divider shows under the first row and is hidden on the last one.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.end_line).getVisibility());
        assertEquals("门店会员（一个月）", text(free, R.id.content));
        assertEquals("0.00", text(free, R.id.money));
        assertEquals(View.GONE, free.findViewById(R.id.end_line).getVisibility());
    }
}
