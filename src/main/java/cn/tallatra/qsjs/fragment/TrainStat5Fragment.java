/*
 * Shows the user's store name and, when the open-membership button is tapped, sets
 * OpenMembershipActivity's static isFromIndex flag and then opens that screen.
 */
package cn.tallatra.qsjs.fragment;

import android.view.View;
import android.widget.TextView;

import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.shop.OpenMembershipActivity;

/**
 * 开通会员页（首页状态 3）
 */
@Inject(R.layout.a_train_stat5)
public class TrainStat5Fragment extends BaseFragment {
	
	@Inject(R.id.storeName)
	private TextView tv_storeName;
	@Inject(click = true, value = R.id.go_openMembership)
	private TextView tv_go_openMembership;
	
	/**
	 * Left empty, so nothing on this page reloads on resume.
	 */
	@Override
	public void lazyLoad() {
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		tv_storeName.setText(StringUtil.toString(userInfo.storeName));
	}

	/******************** 当前Fragment的对外接口 ********************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_openMembership://点击前往开通会员
			// Set before the jump so the flag is in place when OpenMembershipActivity starts;
			// nothing here sets it back to false.
			OpenMembershipActivity.isFromIndex = true;
			jump2Activity(OpenMembershipActivity.class);
			break;
		}
	}
}
