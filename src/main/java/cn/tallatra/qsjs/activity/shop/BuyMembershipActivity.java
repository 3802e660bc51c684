/*
 * Loads plan prices from payApp/storePrice and turns each non-zero price into a row map for
 * DecorateUtil to draw. When pay is pressed, it either hands off to PayActivity or, for a zero
 * amount, places the order directly. Input comes through static fields set before launch, and
 * output leaves the same way, into the statics of PayActivity and BuyLicenseActivity. The activity
 * joins payClearAct in init and leaves it in onDestroy, so a successful order can finish every
 * purchase screen at once.
 */
package cn.tallatra.qsjs.activity.shop;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.request.SimpleRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;
import cn.tallatra.qsjs.tab.MainTabActivity;
import cn.tallatra.qsjs.util.DecorateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_buy_membership, back = true)
public class BuyMembershipActivity extends ClickActivity {

	/**
	 * Set by the launching code before start; when true, both requests leave out the id parameter.
	 */
	public static boolean isFromIndex;
	public static long id;
	/**
	 * 0 means no plan is chosen, and the pay button refuses to go on while it stays 0.
	 */
	public static int type = 0;
	
	@Inject(value = R.id.disclaimerTip, click = true)
	private TextView tv_disclaimerTip;
	@Inject(value = R.id.price_container)
	private LinearLayout ll_price_container;
	@Inject(R.id.money)
	public static TextView tv_money;
	@Inject(value = R.id.pay, click = true)
	private Button pay;
	
	private List<Map<String, Object>> priceList;
	private Map<String, Object> priceMap;
	
	@Override
	protected void init() {
		if (ApplyActivityContainer.payClearAct == null) {
			ApplyActivityContainer.payClearAct = new LinkedList<Activity>();
		}
		ApplyActivityContainer.payClearAct.add(this);
		// The callback runs after init returns, so the disclaimer for BuyLicenseActivity is only
		// filled in once this request has succeeded.
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
			
			@Override
			public void onSuccess(Map<String, Object> obj) {
				tv_disclaimerTip.setText(StringUtil.toString(obj.get("disclaimerTip")));
				BuyLicenseActivity.disclaimer = StringUtil.toString(obj.get("disclaimer"));
				double month = StringUtil.toDouble(obj.get("month"));
				double season = StringUtil.toDouble(obj.get("season"));
				double halfYear = StringUtil.toDouble(obj.get("halfYear"));
				double year = StringUtil.toDouble(obj.get("year"));
				priceList = new ArrayList<Map<String, Object>>();
				// Formats with two fixed decimals, e.g. 30 becomes "30.00" and 0.5 becomes "0.50".
				// A price of exactly 0.0 leaves that plan out, so the list holds zero to four
				// rows, each with type code 1 to 4 in month, season, half-year, year order.
				DecimalFormat df = new DecimalFormat("#0.00");
				if (month != 0.0) {
					priceMap = new HashMap<String, Object>();
					priceMap.put("name", "一个月");
					priceMap.put("money", df.format(month));
					priceMap.put("type", 1);
					priceList.add(priceMap);
				}
				if (season != 0.0) {
					priceMap = new HashMap<String, Object>();
					priceMap.put("name", "季度");
					priceMap.put("money", df.format(season));
					priceMap.put("type", 2);
					priceList.add(priceMap);
				}
				if (halfYear != 0.0) {
					priceMap = new HashMap<String, Object>();
					priceMap.put("name", "半年");
					priceMap.put("money", df.format(halfYear));
					priceMap.put("type", 3);
					priceList.add(priceMap);
				}
				if (year != 0.0) {
					priceMap = new HashMap<String, Object>();
					priceMap.put("name", "一年");
					priceMap.put("money", df.format(year));
					priceMap.put("type", 4);
					priceList.add(priceMap);
				}
				DecorateUtil.addStorePrice(BuyMembershipActivity.this, priceList, ll_price_container);
			}
			
			@Override
			public void onError(int code, Object message) {
			}
		});
		if (isFromIndex) {
			mapRequest.request("payApp/storePrice");
		} else {
			mapRequest.request("payApp/storePrice", "id", id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disclaimerTip:
			jump2Activity(BuyLicenseActivity.class);
			break;
		case R.id.pay:
			if (type == 0) {
				toast("请选择支付金额");
			} else {
				// The amount is read back from the displayed text. A non-zero amount goes to the
				// payment screen, which reads these statics in its own init, so they must be
				// written before the jump.
				if (StringUtil.toDouble(tv_money.getText().toString()) != 0) {
					PayActivity.id = id;
					PayActivity.isFromIndex = isFromIndex;
					PayActivity.type = type;
					PayActivity.totalMoney = tv_money.getText().toString();
					jump2Activity(PayActivity.class);
				} else {
					// Free plan: no payment screen, order directly
					SimpleRequest simpleRequest = new SimpleRequest(mContext, new BaseRequest.CallBack<String>() {
						
						@Override
						public void onSuccess(String obj) {
							toast(obj);
							MainTabActivity.tabId = "0";
							jump2Activity(MainTabActivity.class);
							// After moving to the first main tab, closes every registered purchase
							// screen, including this one.
							for (Activity act : ApplyActivityContainer.payClearAct) {
								act.finish();
							}
						}
						
						@Override
						public void onError(int code, Object message) {
						}
					});
					if (isFromIndex) {
						simpleRequest.request("payApp/pay", "type", type);
					} else {
						simpleRequest.request("payApp/pay", "type", type, "id", id);
					}
				}
			}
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
