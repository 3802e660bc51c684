/*
 * Holds static, shared lists of activities grouped by flow; each list starts null and nothing here
 * creates or fills them.
 */
package cn.tallatra.qsjs.apply;

import android.app.Activity;

import java.util.List;

public class ApplyActivityContainer {
	/**
	 * 购买状态页面
	 */
	public static List<Activity> payClearAct;
	/**
	 * 绑定手机号页面
	 */
	public static List<Activity> bindingPhoneClearAct;
	/**
	 * 即将加盟页面
	 */
	public static List<Activity> willClearAct;
	public static List<Activity> groupTrainClearAct;
}
