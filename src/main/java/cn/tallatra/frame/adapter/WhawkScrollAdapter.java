/*
 * Provides a base for list adapters over Map rows. It keeps the owning BaseActivity and the shared
 * application, and forwards each jump2Activity overload to the activity method with the same
 * signature. Rows can then open pages with or without the ripple transition.
 */
package cn.tallatra.frame.adapter;

import android.app.Application;
import android.view.View;

import cn.tallatra.frame.activity.BaseActivity;
import cn.tallatra.frame.application.WhawkApplication;

import java.util.List;
import java.util.Map;

public abstract class WhawkScrollAdapter extends QuickAdapter<Map<String, Object>> {
	protected BaseActivity ctx;
	protected Application app;

	public WhawkScrollAdapter(BaseActivity context, int layoutResId) {
		super(context, layoutResId);
		ctx = context;
		// The application comes from the static WhawkApplication.application rather than from the
		// passed context.
		app = WhawkApplication.application;
	}

	public WhawkScrollAdapter(BaseActivity context, int layoutResId, List<Map<String, Object>> data) {
		super(context, layoutResId, data);
		ctx = context;
		app = WhawkApplication.application;
	}
	
	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> cls) {
		ctx.jump2Activity(cls);
	}
	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> cls,View view){
		ctx.jump2Activity(cls, view);
	}
	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> clazz,View view,int color){
		ctx.jump2Activity(clazz, view, color);
	}
	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> clazz,int loc[],int color){
		ctx.jump2Activity(clazz, loc, color);
	}
}
