/*
 * Receives callbacks from the Alibaba push SDK; most of them only log what arrived, while a tapped
 * notification with no preset action is routed to a screen. That routing reads a type from the
 * notification's JSON extras and, if the user is logged in, maps it to an activity. Without a
 * login key the main activity opens whatever the type. Activities are started from the application
 * context, so each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package cn.tallatra.qsjs.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.activity.main.MainActivity;
import cn.tallatra.qsjs.activity.mine.MsgActivity;
import cn.tallatra.qsjs.activity.record.HistoryTrainRecordActivity;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;
import cn.tallatra.qsjs.activity.shop.OpenMembershipActivity;
import cn.tallatra.qsjs.tab.MainTabActivity;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收类
 *
 */
public class PushMessageReceiver extends MessageReceiver {
    
    //消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";
    

    /**
     * 推送通知的回调方法
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotification(Context context, String title, String summary,
    		Map<String, String> extraMap) {
    	// The extras map may be null, so it is checked before iterating; each key and value pair
    	// is logged.
    	if (extraMap != null) {
	        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
	            Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
	        }
    	} else {
    		Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
    	}
    	Log.i(REC_TAG, "收到一条推送通知 ： " + title);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * 推送消息的回调方法
     * @param context
     * @param cPushMessage
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
    	// Any exception while reading the message title is logged rather than thrown out of the
    	// callback.
    	try {
	        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
    	} catch (Exception e) {
    		Log.i(REC_TAG, e.toString());
    	}
    }

    /**
     * 从通知栏打开通知的扩展处理
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // Besides logging, shows a long toast so the open is visible on the device.
        Toast.makeText(context, "从通知栏打开通知的扩展处理", Toast.LENGTH_LONG).show();
    	System.out.println("从通知栏打开通知的扩展处理" + title + " : " + summary + " : " + extraMap);
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 通知删除回调
     */
    @Override
    public void onNotificationRemoved(Context context,String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
    
    @Override
    protected void onNotificationClickedWithNoAction(Context context,
    		String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
        // type stays null when extras are empty, are not valid JSON, or have no non-null type key;
        // a parse error is printed and routing still goes on.
        String type=null;
        if(StringUtil.isNotEmpty(extraMap)){
          JSONObject customJson;
  		try {
  			customJson = new JSONObject(extraMap);
          if(!customJson.isNull("type")){
        	  type=customJson.getString("type");
        	  System.out.println("type:"+type);
          }
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
        }
        Intent intent=null;
        // A missing login key sends the user to MainActivity whatever the type, with only
        // FLAG_ACTIVITY_NEW_TASK set.
        if(StringUtil.isEmpty(WhawkApplication.userInfo.loginKey)){
        	intent = new Intent(context, MainActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.getApplicationContext().startActivity(intent);
        }else{
	    // The type is compared as a number: 0 and 1 both open the main tabs after setting the
	    // static tab id to "0", 2 to 5 each open one screen, and any other value leaves intent
	    // null.
	    if(StringUtil.toDouble(type)==0||StringUtil.toDouble(type)==1){
	    	 MainTabActivity.tabId="0";
	    	 intent = new Intent(context, MainTabActivity.class);
	    }else if(StringUtil.toDouble(type)==2){
	    	intent=new Intent(context, OpenMembershipActivity.class);//开通会员页面
	    }else if(StringUtil.toDouble(type)==3){
	    	intent=new Intent(context, BuyMembershipActivity.class);
	    }else if(StringUtil.toDouble(type)==4){
	    	// The list opens unfiltered (all messages), whichever list was opened last.
	    	MsgActivity.type = 0;
	    	intent=new Intent(context, MsgActivity.class);//消息页面
	    }else if(StringUtil.toDouble(type)==5){
	    	intent=new Intent(context, HistoryTrainRecordActivity.class);//我的记录页面
	    }
        // 未知类型不跳转
        if(intent!=null){
        // SINGLE_TOP reuses the target if it is already at the top of its task instead of stacking
        // a second copy; NEW_TASK is needed to start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.getApplicationContext().startActivity(intent);
        }
        }
    }
}
