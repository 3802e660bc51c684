/*
 * Sends a WeChat payment request through one lazily created shared instance. pay shows a toast and
 * returns false when the installed WeChat cannot pay. Otherwise it copies the order fields from
 * the map into a PayReq and returns what sendReq reports.
 */
package cn.tallatra.qsjs.util;

import android.app.Activity;
import android.widget.Toast;

import cn.tallatra.frame.util.StringUtil;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WechatPayUtil {

	private IWXAPI api;
	
	public static WechatPayUtil instance = null;
	
	public static WechatPayUtil getInstance() {
		if (null == instance) {
			instance = new WechatPayUtil();
		}
		return instance;
	}
	
	/**
	 * A new IWXAPI is created on each call and kept in api. The returned flag only says whether
	 * the request was sent.
	 */
	public boolean pay(Activity act, Map<String, Object> param) {
		boolean flag = false;
		api = WXAPIFactory.createWXAPI(act, "YOUR_WECHAT_APP_ID");
		// minimum installed WeChat API level that supports payment
		flag = api.getWXAppSupportAPI() >= 570425345;
		if (!flag) {
			Toast.makeText(act, "微信版本不支持支付", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(act, "获取订单中...", Toast.LENGTH_SHORT).show();
	        PayReq req = new PayReq();
	        // Map keys are lowercase field names; each value becomes a string through
	        // StringUtil.toString.
	        req.appId = StringUtil.toString(param.get("appid"));
	        req.partnerId = StringUtil.toString(param.get("partnerid"));
	        req.prepayId = StringUtil.toString(param.get("prepayid"));
	        req.nonceStr = StringUtil.toString(param.get("noncestr"));
	        req.timeStamp = StringUtil.toString(param.get("timestamp"));
	        req.packageValue = StringUtil.toString(param.get("package"));
	        req.sign = StringUtil.toString(param.get("sign"));
	        req.extData = "app data";
			flag = api.sendReq(req);
		}
		return flag;
	}
	
	   
}
