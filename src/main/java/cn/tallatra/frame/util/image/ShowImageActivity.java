/*
 * Full-screen pager that shows one image per entry of the static datas list, with a "current /
 * total" page counter. The caller must fill datas and picUrl before starting the activity;
 * onCreate turns each map's picUrl value into urls. The start page comes from the one-based "now"
 * intent extra, or from STATE_POSITION in a saved state, and the page listener keeps the counter
 * in step. Pages are ImageDetailFragment instances made per URL, loaded through a Universal Image
 * Loader configured here.
 */
package cn.tallatra.frame.util.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.tallatra.frame.R;
import cn.tallatra.frame.component.CustomImagePager;
import cn.tallatra.frame.component.LoadProgress;
import cn.tallatra.frame.util.StringUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowImageActivity extends FragmentActivity {
	/**
	 * Rebuilt in each onCreate from datas; the page listener also reads its length for the
	 * counter's total.
	 */
	public static String[] urls = null;// 传递过来的图片数组
	private CustomImagePager mCustomImagePager = null;
	private ImageLoaderConfiguration.Builder builder = null;
	/**
	 * Zero-based index of the shown page; the initial 1 is replaced in initVar.
	 */
	private int pagerPosition = 1;//传递进来的当前页码，用于定位到第几张
	/**
	 * Each map holds an image URL under the key stored in picUrl.
	 */
	public static List<Map<String, Object>> datas;
	public static List<String> notes;
	/**
	 * Used as the key looked up in each datas map.
	 */
	public static String picUrl;
	private TextView textView;//页码

	/**
	 * 保存当前的page位置
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	
	/**
	 * 页变化监听
	 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so page 0 shows as "1 / n".
			pagerPosition = position;
			textView.setText((pagerPosition + 1) + " / " + urls.length);
		}

	};
	
	/**
	 * 恢复状态
	 */
	private Bundle mSavedInstanceState = null;
	/**
	 * 自定义ProgressDialog
	 */
	private LoadProgress mCustomProgressDialog = null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so loadData(), which runs after the pager exists, can restore the page.
		mSavedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_showimage);
		// urls[i] is the StringUtil.toString of entry i's value under picUrl.
		urls = new String[datas.size()];
		notes=new ArrayList<String>();
		for(int i=0;i<datas.size();i++){
			urls[i]=StringUtil.toString(datas.get(i).get(ShowImageActivity.picUrl));
			Log.d("TAG", urls[i]);
		}
		// Order matters: initVar sets pagerPosition, initView shows it and builds the pager, and
		// loadData needs that pager.
		initVar();
		initView();
		loadData();
	}
	
	/**
	 * 
	 * <p>
	 * 初始化变量:
	 * </p>
	 * 
	 */
	private void initVar() {
		// 初始化自定义ProgressDialog
		mCustomProgressDialog = LoadProgress.createDialog(this);
		mCustomProgressDialog.setCancelable(false);

		// 设置全屏显示
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window window = getWindow();
		window.setFlags(flag, flag);

		// 获取页索引值
		pagerPosition = getIntent().getIntExtra("now", 1) - 1;
		// The "now" extra is one-based: a missing extra means 1 and index 0, and now=3 gives index
		// 2.
		Log.d("TAG", "pagerPosition = " + pagerPosition);
	}
	
	/**
	 * 
	 * <p>
	 * 装载数据:
	 * </p>
	 * 
	 */
	private void loadData() {
		mCustomImagePager.setOnPageChangeListener(onPageChange);
		if (mSavedInstanceState != null) {
			// A saved STATE_POSITION overrides the intent's page; Bundle.getInt returns 0 when the
			// key is absent.
			pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
		}
		mCustomImagePager.setCurrentItem(pagerPosition);
	}

	/**
	 * 
	 * <p>
	 * 初始化View:
	 * </p>
	 * 
	 */
	private void initView() {
		mCustomImagePager = (CustomImagePager) findViewById(R.id.activity_showimage_imagepager);
		textView = (TextView) findViewById(R.id.image_page);
		textView.setText((pagerPosition + 1) + " / " + urls.length);
		// Loader threads run below normal priority, memory keeps one size per image, disk cache
		// names are MD5 hashes, and tasks run last-in-first-out so the most recently requested
		// image loads first.
		builder = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(builder.build());
		mCustomImagePager.setAdapter(new ImagePagerAdapter(
				getSupportFragmentManager(), urls));
	}
	
	/**
	 * ImagePagerAdapter
	 * 
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] urls = null;

		public ImagePagerAdapter(FragmentManager fm, String[] urls) {
			super(fm);
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// A null array yields an empty pager.
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = urls[position];
			// FragmentStatePagerAdapter keeps only nearby fragments and saves state for the rest,
			// so a page's fragment is rebuilt from its URL here whenever it is needed again.
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
