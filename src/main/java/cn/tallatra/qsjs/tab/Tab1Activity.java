/*
 * Shows one of six training-stage screens inside a single container, chosen by a stage number the
 * server returns. On every resume the activity requests that number, copies it and the invitation
 * fields into userInfo and saves them. It then removes the old screen and adds the matching one,
 * but only when the number has changed. The fragment instances and the fragment manager are
 * created once and reused on every later resume.
 */
package cn.tallatra.qsjs.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.MapRequest;
import cn.tallatra.frame.util.StringUtil;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.fragment.TrainStat1Fragment;
import cn.tallatra.qsjs.fragment.TrainStat2Fragment;
import cn.tallatra.qsjs.fragment.TrainStat3Fragment;
import cn.tallatra.qsjs.fragment.TrainStat4Fragment;
import cn.tallatra.qsjs.fragment.TrainStat5Fragment;
import cn.tallatra.qsjs.fragment.TrainStat6Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_train)
public class Tab1Activity extends ClickActivity
{
	
	@Inject(R.id.container)
	private FrameLayout fl_container;
	
	/**
	 * Defaults to false and becomes true after the first resume builds the fragment list, so later
	 * resumes reuse the same fragment instances.
	 */
	private boolean isFirst;
	private List<Fragment> mFragmentList;
	private FragmentManager supportFragmentManager;
	private Fragment mCurrentFragment;
	/**
	 * Stage whose fragment is currently added; it starts at 0, which differs from 1 to 6, so the
	 * first valid response always adds a fragment.
	 */
	private int mCurrentStat;
	
	
	@Override
	protected void init()
	{
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Only the setup is guarded; getIndexStat runs on every resume, so coming back to this tab
		// re-checks the stage.
		if(!isFirst) {
			isFirst = true;
			mFragmentList = new ArrayList<>();
			mFragmentList.add(new TrainStat1Fragment());
			mFragmentList.add(new TrainStat2Fragment());
			mFragmentList.add(new TrainStat3Fragment());
			mFragmentList.add(new TrainStat4Fragment());
			mFragmentList.add(new TrainStat5Fragment());
			mFragmentList.add(new TrainStat6Fragment());
			supportFragmentManager = getSupportFragmentManager();
		}
		getIndexStat();
	}
	
	@Override
	public void onClick(View view)
	{
	}
	
	
	/**
	 * 获取首页状态，并显示与状态对应的页面
	 */
	private void getIndexStat() {
		
		MapRequest mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>()
		{
			@Override
			public void onSuccess(Map<String, Object> map)
			{
				userInfo.stat = StringUtil.toInt(map.get("stat"));
				// When mCurrentFragment is null, on the first response, there is nothing to
				// remove; when the stage is unchanged, the shown fragment stays in place.
				if(mCurrentFragment != null && mCurrentStat != userInfo.stat) {
					supportFragmentManager
							.beginTransaction()
							.hide(mCurrentFragment)
							.remove(mCurrentFragment)
							.commitAllowingStateLoss();
				}
				userInfo.invitationId = StringUtil.toInt(map.get("invitationId"));
				userInfo.invitationStore = StringUtil.toString(map.get("invitationStore"));
				userInfo.invitationLogo = StringUtil.toString(map.get("invitationLogo"));
				userInfo.invitationTitle = StringUtil.toString(map.get("invitationTitle"));
				userInfo.invitationContent = StringUtil.toString(map.get("invitationContent"));
				// The stage and invitation fields are persisted before the view is switched.
				userInfo.save();
				// Stages map to list positions out of order: 1 to 0, 2 to 5, 3 to 4, 4 to 1, 5 to
				// 2, 6 to 3. For example, stat 3 shows TrainStat5Fragment. Any other value matches
				// no branch, so no fragment is added and mCurrentStat keeps its old value.
				if(userInfo.stat == 1) {
					// mCurrentStat is updated before the add, so a repeated response with the same
					// stage skips the transaction. commitAllowingStateLoss lets the callback
					// commit even after the activity state has been saved.
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(0))
								.show(mFragmentList.get(0))
								.commitAllowingStateLoss();
					}
					// Set even when the stage is unchanged, so the next change knows which
					// fragment to remove.
					mCurrentFragment = mFragmentList.get(0);
				} else if(userInfo.stat == 2) {
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(5))
								.show(mFragmentList.get(5))
								.commitAllowingStateLoss();
					}
					mCurrentFragment = mFragmentList.get(5);
				} else if(userInfo.stat == 3) {
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(4))
								.show(mFragmentList.get(4))
								.commitAllowingStateLoss();
					}
					mCurrentFragment = mFragmentList.get(4);
				} else if(userInfo.stat == 4) {
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(1))
								.show(mFragmentList.get(1))
								.commitAllowingStateLoss();
					}
					mCurrentFragment = mFragmentList.get(1);
				} else if(userInfo.stat == 5) {
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(2))
								.show(mFragmentList.get(2))
								.commitAllowingStateLoss();
					}
					mCurrentFragment = mFragmentList.get(2);
				} else if(userInfo.stat == 6) {
					if(mCurrentStat != userInfo.stat) {
						mCurrentStat = userInfo.stat;
						supportFragmentManager
								.beginTransaction()
								.add(R.id.container, mFragmentList.get(3))
								.show(mFragmentList.get(3))
								.commitAllowingStateLoss();
					}
					mCurrentFragment = mFragmentList.get(3);
				}
			}
			
			// Errors are ignored, so the previously shown fragment and the stored userInfo remain
			// as they were.
			@Override
			public void onError(int code, Object obj)
			{
				
			}
		});
		// The response is delivered to the callback above, which performs all the fragment
		// switching.
		mapRequest.requestNoLoad("trainApp/indexStat");
	}
	
	
}
