/*
 * Shows a full-screen dialog with a title and a message body in a panel sized to 70% of the screen
 * height. `showPopWin` builds the dialog and fills the texts, and `isShowing` tracks whether it is
 * open. The close icon, the back key and outside touches all end in `hideDiag`, which dismisses
 * the dialog and resets the state.
 */
package cn.tallatra.qsjs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.util.NumberUtil;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;

/**
 * 消息详情
 */
public class PopMsgUtil {
	
	public Dialog mCustomProgressDialog;
	public boolean isShowing;
	public static PopMsgUtil popMsgUtil;
	
	/**
	 * 共享实例
	 * @return 唯一的单实例对象
	 */
	public static PopMsgUtil getInstance() {
		if (null == popMsgUtil) {
			popMsgUtil = new PopMsgUtil();
		}
		return popMsgUtil;
	}
	
	/**
	 * `ctx` must be an Activity, because the panel height code casts it to one for
	 * `getScreenHeight`.
	 */
	public void showPopWin(Context ctx, String title, String content) {
		mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);  
		mCustomProgressDialog.setContentView(R.layout.pop_msg);
		mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;   
		mCustomProgressDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		// setCanceledOnTouchOutside(true) makes the dialog cancelable again, so the back key, an
		// outside touch or the close icon dismisses it; a cancel goes through hideDiag too.
		mCustomProgressDialog.setCancelable(false);
		mCustomProgressDialog.setCanceledOnTouchOutside(true);
		mCustomProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideDiag();
			}
		});
		mCustomProgressDialog.getWindow().setGravity(Gravity.TOP);
		LinearLayout ll_main = (LinearLayout) mCustomProgressDialog.findViewById(R.id.main);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
		// The panel takes 70% of the screen height, truncated to an int; for example, a 1920 px
		// tall screen gives 1344 px.
		params.height = (int) (NumberUtil.getScreenHeight((Activity) ctx) * 0.7);
		ll_main.setLayoutParams(params);
		TextView tv_title = (TextView) mCustomProgressDialog.findViewById(R.id.title);
		ImageView iv_close = (ImageView) mCustomProgressDialog.findViewById(R.id.close);
		TextView tv_content = (TextView) mCustomProgressDialog.findViewById(R.id.content);
		
		tv_title.setText(StringUtil.toString(title));
		tv_content.setText(StringUtil.toString(content));
		
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDiag();
			}
		});
		mCustomProgressDialog.show();
		isShowing = true;
	}
	
	public boolean isShowing() {
		return isShowing;
	}
	
	/**
	 * The null check makes repeated calls harmless, such as a close tap followed by the cancel
	 * listener; `isShowing` is always set false.
	 */
	public void hideDiag() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
		isShowing = false;
	}

}
