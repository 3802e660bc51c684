/*
 * Shows the membership text and price from payApp/vipPrice, and sends the user to PayActivity with
 * type 5 when pay is pressed. Like the other purchase screens, it sits in payClearAct from init to
 * onDestroy, so a finished payment closes it.
 */
package cn.tallatra.qsjs.activity.shop;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;

import java.util.LinkedList;
import java.util.Map;

@Inject(value = R.layout.a_open_membership, back = true)
public class OpenMembershipActivity extends ClickActivity {

	public static boolean isFromIndex;
	public static long id;
	
	@Inject(R.id.content)
	private TextView tv_content;
	@Inject(R.id.money)
	private TextView tv_money;
	@Inject(value = R.id.pay, click = true)
	private Button pay;
	
	@Override
	protected void init() {
		if (ApplyActivityContainer.payClearAct == null) {
			ApplyActivityContainer.payClearAct = new LinkedList<>();
		}
		ApplyActivityContainer.payClearAct.add(this);
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
			
			@Override
			public void onSuccess(Map<String, Object> obj) {
				tv_content.setText(StringUtil.toString(obj.get("content")));
				// PayActivity.totalMoney is read from this view at click time; it is not kept from
				// the response.
				tv_money.setText(StringUtil.toString(obj.get("money")));
			}
			
			@Override
			public void onError(int code, Object message) {
			}
		});
		mapRequest.request("payApp/vipPrice");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			PayActivity.id = id;
			PayActivity.isFromIndex = isFromIndex;
			// Type 5 is fixed here, apart from the codes 1 to 4 that BuyMembershipActivity builds.
			PayActivity.type = 5;
			PayActivity.totalMoney = tv_money.getText().toString();
			jump2Activity(PayActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplyActivityContainer.payClearAct.remove(this);
	}
}
