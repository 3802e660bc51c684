/*
 * Shows the user's store name with two links, one to buying a membership and one to the training
 * hall. The store name is set once in init from userInfo, and lazyLoad does nothing, so the name
 * is not refreshed on later visits.
 */
package cn.tallatra.qsjs.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.fragment.BaseFragment;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.activity.mine.TrainHallActivity;
import cn.tallatra.qsjs.activity.shop.BuyMembershipActivity;

@Inject(R.layout.a_train_stat6)
public class TrainStat6Fragment extends BaseFragment {
	private Context mContext;
	
	@Inject(R.id.storeName)
	private TextView tv_storeName;
	@Inject(click = true, value = R.id.go_buyMembership)
	private TextView tv_go_buyMembership;
	@Inject(click = true, value = R.id.go_trainHall)
	private TextView tv_go_trainHall;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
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
		case R.id.go_buyMembership://点击前往开通会籍
			// This static flag is set before each jump from here and is never reset in this class.
			BuyMembershipActivity.isFromIndex = true;
			jump2Activity(BuyMembershipActivity.class);
			break;
		case R.id.go_trainHall://点击前往训练大厅
			jump2Activity(TrainHallActivity.class);
			break;
		}
	}
}
