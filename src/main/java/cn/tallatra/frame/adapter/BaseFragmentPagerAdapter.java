/*
 * Serves a fixed list of BaseFragment pages to a pager, with optional titles; the count and the
 * items come straight from the list that is passed in.
 */
package cn.tallatra.frame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.tallatra.frame.fragment.BaseFragment;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private List<BaseFragment> mFragments;
	private List<String> mTitleList;
	
	
	public BaseFragmentPagerAdapter(FragmentManager fm,List<BaseFragment> fragments) {
		super(fm);
		this.mFragments=fragments;
	}
	
	public BaseFragmentPagerAdapter(FragmentManager fm,List<BaseFragment> fragments,List<String> titleList) {
		super(fm);
		this.mFragments=fragments;
		this.mTitleList=titleList;
	}

	
	@Override  
    public CharSequence getPageTitle(int position) {
		// Titles are used only when their count matches; for example, 3 fragments with 2 titles
		// fall back to the default title.
		if(mTitleList!=null&&mTitleList.size()==mFragments.size()){
			return mTitleList.get(position);
		}
		return super.getPageTitle(position);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

}
