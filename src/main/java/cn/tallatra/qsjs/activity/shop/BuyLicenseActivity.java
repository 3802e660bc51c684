/*
 * Shows the disclaimer text that BuyMembershipActivity stores in the static disclaimer field when
 * its price request succeeds. While alive, the screen sits in the shared payClearAct list, so a
 * finished purchase can close it together with the other purchase screens.
 */
package cn.tallatra.qsjs.activity.shop;

import android.widget.TextView;

import cn.tallatra.frame.activity.BaseActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;

@Inject(value = R.layout.a_buy_license, back = true)
public class BuyLicenseActivity extends BaseActivity {

	public static String disclaimer;
	
	@Inject(R.id.license)
	private TextView tv_license;
	
	@Override
	protected void init() {
		if (ApplyActivityContainer.payClearAct == null) {
			ApplyActivityContainer.payClearAct = new LinkedList<>();
		}
		ApplyActivityContainer.payClearAct.add(this);
		tv_license.setText(StringUtil.toString(disclaimer));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplyActivityContainer.payClearAct.remove(this);
	}
}
