/*
 * Works like the activity adapter but holds a plain Context so fragments can use it; its one jump
 * builds an intent and starts it with no ripple transition.
 */
package cn.tallatra.frame.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.tallatra.frame.application.WhawkApplication;

import java.util.List;
import java.util.Map;

/**
 * 此类为SwipeMenuScrollContainer的Base Fragment 适配器
 */
public abstract class WhawkScrollBaseFragmentAdapter extends QuickAdapter<Map<String, Object>> {
	protected Context ctx;
	protected Application app;

	public WhawkScrollBaseFragmentAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		ctx = context;
		app = WhawkApplication.application;
	}

	public WhawkScrollBaseFragmentAdapter(Context context, int layoutResId, List<Map<String, Object>> data) {
		super(context, layoutResId, data);
		ctx = context;
		app = WhawkApplication.application;
	}

	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> cls) {
		// The intent only uses the application to name the target component; the activity is
		// started through ctx.
		Intent intent = new Intent(app, cls);
		ctx.startActivity(intent);
	}

}
