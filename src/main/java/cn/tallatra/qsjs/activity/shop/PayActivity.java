/*
 * Runs a WeChat payment. The user confirms WeChat as the method, and the app gets a WeChat
 * authorization through the Umeng share API. It then sends the returned openid with the order to
 * payApp/pay and passes the server reply to WechatPayUtil. Order details arrive in static fields
 * written by the screen before it. The clicked flag stays set from the start of authorization
 * until a failure clears it, which blocks repeat presses; on success, every activity in
 * payClearAct is finished.
 */
package cn.tallatra.qsjs.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.apply.ApplyActivityContainer;
import cn.tallatra.qsjs.tab.MainTabActivity;
import cn.tallatra.qsjs.util.WechatPayUtil;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedList;
import java.util.Map;

@Inject(value = R.layout.a_pay, back = true)
public class PayActivity extends ClickActivity {

	public static String totalMoney;
	public static long id;
	public static int type;
	public static boolean isFromIndex;
	
	@Inject(R.id.totalMoney)
	private TextView tv_totalMoney;
	@Inject(R.id.cb_wx)
	private CheckBox cb_wx;
	@Inject(value = R.id.pay, click = true)
	private Button pay;
	
	/**
	 * Starts true and then follows the WeChat checkbox; false stops doPay at the first check.
	 */
	private boolean isWx = true;
	private boolean clicked;
	
	@Override
	protected void init() {
		if (ApplyActivityContainer.payClearAct == null) {
			ApplyActivityContainer.payClearAct = new LinkedList<Activity>();
		}
		ApplyActivityContainer.payClearAct.add(this);
		tv_totalMoney.setText(StringUtil.toString(totalMoney));
		cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isWx = isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			doPay();
			break;
		default:
			break;
		}
	}

	private void doPay() {
		if (!isWx) {
			toast("请选择支付方式");
		} else {
			// Checked before clicked is set, so a missing WeChat app leaves the flag clear.
			if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
				toast("请安装微信");
				return;
			}
			// Guard against starting a second authorization while one is running
			if (!clicked) {
				clicked = true;
				UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, doOauthVerifyumAuthListener);
			} else {
				toast("正在支付，请稍等...");
			}
		}
	}
	
	UMAuthListener doOauthVerifyumAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

		@Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// A null data map carries no authorization details, so the flag is reset and no order
			// is sent.
			if (data != null) {
				MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
					
					@Override
					public void onSuccess(Map<String, Object> obj) {
						// The server reply is passed whole to WechatPayUtil; only a true result
						// leaves the flag set and closes the purchase screens.
						boolean successFlag = WechatPayUtil.getInstance().pay(PayActivity.this, obj);
						if (successFlag) {
							MainTabActivity.tabId = "0";
							jump2Activity(MainTabActivity.class);
							for (Activity act : ApplyActivityContainer.payClearAct) {
								act.finish();
							}
						} else {
							clicked = false;
						}
					}
					
					@Override
					public void onError(int code, Object message) {
						clicked = false;
					}
				});
				if (isFromIndex) {
					// Orders from the home screen send only type and openid; others add the item
					// id, as in the free order of BuyMembershipActivity.
					mapRequest.request("payApp/pay", "type", type, "openId", data.get("openid"));
				} else {
					mapRequest.request("payApp/pay", "type", type, "id", id, "openId", data.get("openid"));
				}
			} else {
				clicked = false;
			}
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        	// Error and cancel clear the flag, as the failures above do, so the user can try again.
        	clicked = false;
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        	clicked = false;
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwards activity results to the Umeng API, which its authorization flow needs in order
    	// to deliver the listener callbacks.
    	UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplyActivityContainer.payClearAct.remove(this);
    }
}
