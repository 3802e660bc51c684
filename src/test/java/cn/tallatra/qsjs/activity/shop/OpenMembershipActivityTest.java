/*
 * Checks the app membership purchase at stat 3. The fragment for that stat opens
 * OpenMembershipActivity, which loads its price and description. Its pay button opens PayActivity
 * with the static type 5 and the same total. Without WeChat installed, payment ends in a toast,
 * starts nothing and leaves no order, and the mine tab's button reaches the same screen.
 */
package cn.tallatra.qsjs.activity.shop;

import android.app.Activity;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat5Fragment;
import cn.tallatra.qsjs.tab.Tab1Activity;
import cn.tallatra.qsjs.tab.Tab3Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OpenMembershipActivityTest extends AppTest {
    private static final String PHONE = "13800000041";

    @Test
    public void appMembershipGoesToWeChatPayment() {
        signIn(PHONE, true);
        // Setting stat 3 makes Tab1Activity show TrainStat5Fragment.
        backend.setStat(PHONE, 3);
        Tab1Activity tab = launch(Tab1Activity.class);
        await("stat 3", () -> tab.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrainStat5Fragment);
        tap(tab.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.go_openMembership));
        Activity open = follow(tab);
        await("the price", () -> "30.00".equals(text(open, R.id.money)));
        assertEquals("开通APP会员后可享受专属训练计划、饮食指导与教练在线答疑。", text(open, R.id.content));

        tap(open, R.id.pay);
        Activity pay = follow(open);
        assertTrue(pay instanceof PayActivity);
        assertEquals(5, PayActivity.type);
        assertEquals("30.00", text(pay, R.id.totalMoney));
        tap(pay, R.id.pay);
        assertEquals("请安装微信", toast());
        assertNull(nextIntent(pay));
        assertNull(backend.lastOrder(PHONE));
        assertEquals(3, backend.user(PHONE).get("stat"));

        // the mine tab's button leads to the same screen at stat 3
        Tab3Activity mine = launch(Tab3Activity.class);
        tap(mine, R.id.buy_vip);
        assertTrue(follow(mine) instanceof OpenMembershipActivity);
    }
}
