/*
 * Provides a base list activity that wraps each subclass layout in a frame with a hidden ripple
 * view, so pages can open and close with a colored ripple starting at a tapped point. onCreate
 * records the screen size and shared app objects. If the network is off it only calls the
 * network-settings helper; otherwise it colors the status bar and calls beforeViewAppear,
 * setContentView, initView and init in that order. A jump puts the tap location and color into the
 * intent, the opened page replays the ripple from those extras, and it hands them back on exit so
 * onActivityResult here can run the closing ripple.
 */
package cn.tallatra.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.tallatra.frame.R;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.frame.component.LoadProgress;
import cn.tallatra.frame.component.RippleView;
import cn.tallatra.frame.component.SwipeMenuListView;
import cn.tallatra.frame.component.SwipeMenuScrollContainer;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.frame.util.CommonUtil;

/**
 * 有内置scroll view
 */
public abstract class BaseListActivity extends Activity implements SwipeMenuScrollContainer.ScrollListener,
		View.OnClickListener, RippleView.RippleViewListener {
	/**
	 * 占屏比
	 */
	public static final float SCALE=0.9375f;
	
	/**
	 * 屏幕真实宽度
	 */
	public static int screenWidth=480;
	/**
	 * 屏幕真实高度
	 */
	public static int screenHeight=800;
	
	public Context mContext;
	public LoadProgress progress;
	public WhawkApplication app;
	public UserInfo userInfo;
	protected SwipeMenuListView listview;
	protected SwipeMenuScrollContainer scroll;

	protected BaseTitleView mTitleView;

	private RippleView child;
	
	private FrameLayout mLayout;

	private Animation mAnimation;
	
	/**
	 * 界面点击点x,y
	 */
	private int[] mLocation;
	/**
	 * 水波纹颜色
	 */
	private int mColor;
	
	/**
	 * 条件限制不能退出
	 */
	protected boolean ifClose=false;
	
	/**
	 * 简化的Toast写法
	 */
	protected void toast(String msg) {
		// Showing a toast also ends a visible progress dialog, so an error message does not leave
		// a loading spinner on screen.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		if (progress != null && progress.isShowing()) {
			progress.hide();
			progress.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar(this);
		getWindow().setBackgroundDrawable(null);
		WhawkApplication.application.addActivity(this);
		//界面初始化颜色
		child=new RippleView(this);
		mLayout=new FrameLayout(this);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		// The ripple view is child 0 of mLayout, and the content added later becomes child 1,
		// which setContentViews, onActivityResult and end all rely on.
		mLayout.addView(child,params);
		child.setVisibility(View.INVISIBLE);
		child.setListener(this);
		
		mAnimation=new AlphaAnimation(0.2f,1.0f);
		mAnimation.setDuration(200);
		
		// With no network only the settings helper runs, so no content view is set, initView and
		// init are skipped, and listview and mTitleView stay null.
		if(!CommonUtil.isOpenNetwork(mContext)){
			CommonUtil.setNetworkMethod(mContext,app);
		}else{
			StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
			
			beforeViewAppear();
			// This resolves to the int overload below, which routes the inflated layout into the
			// ripple frame.
			setContentView(R.layout.a_list);
			initView();
			init();
		}
	}
	/**
	 * 需要比较耗时的，建议在此初始化
	 */
	protected void beforeViewAppear(){
		
	}
	/**
	 * 初始化变量 @param context
	 */
	private void initVar(Context context) {
		getWindowWH();
		mContext = context;
		app = (WhawkApplication) getApplication();
		userInfo = WhawkApplication.userInfo;
		progress = LoadProgress.createDialog(mContext);
	}
	/**
	 * 获取屏幕宽度和高度
	 */
	public void getWindowWH(){
		Display mDisplay = getWindowManager().getDefaultDisplay();//获取窗口管理器(WindowManager),
																					//通过WindowManager获取默认显示(Display)
		DisplayMetrics metric = new DisplayMetrics();//获取度量实例(DisplayMetrics)
		mDisplay.getMetrics(metric);//把当前属性封装到DisplayMetrics中，即获取当前属性标准
		
		screenWidth=getWindow().getWindowManager().getDefaultDisplay().getWidth();  
		screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();  
	}

	/**
	 * 初始化
	 */
	protected abstract void init();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// An action below 1 is ACTION_DOWN; while ifClose is true a back key down is swallowed and
		// true is returned, so the back key cannot leave the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < 1) {
			if (!this.ifClose) {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * 带参数的finish
	 */
	public void finish(int code, Intent data) {
		// With null data no result is set here, so the page finishes with whatever result was set
		// before.
		if (data != null) {
			setResult(code, data);
		}
		super.finish();
	}

	/**
	 * 跳转页面（Activity）
	 */
	protected void jump2Activity(Class<?> cls) {
		Intent intent = new Intent(app, cls);
		startActivity(intent);
	}

	/**
	 * 设置标题
	 */
	public void setCustomTitle(String title) {
		mTitleView.getTextViewTitle().setText(title);
	}

	/**
	 * 设置SwipeMenuScrollContainer的adapter,设置后会重新加载数据
	 */
	public void setAdapter(WhawkScrollAdapter adapter) {
		// Each call builds a new container over listview, so this must come after initView, and it
		// reloads the data at once.
		scroll = new SwipeMenuScrollContainer(this, adapter, listview);
		scroll.addScrollListener(this);
		scroll.reloadDataNoLoading();
	}

	 protected void initView(){
		 listview=(SwipeMenuListView) findViewById(R.id.list_view);
		 mTitleView=(BaseTitleView)findViewById(R.id.navView);
		 findViewById(R.id.nav_left).setOnClickListener(BaseListActivity.this);
		// A value of 0 means no back icon resource was configured, so initView fails early instead
		// of showing an empty button.
		if (Constants.back == 0) {
			throw new RuntimeException("你必须指定Constants.back所指向的图片");
		}
		((ImageView) findViewById(R.id.back)).setImageResource(Constants.back);
	 }

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.nav_left){
			// mColor and mLocation are only set when this page was opened with ripple extras; in
			// that case they go back as RESULT_OK so the caller can play the closing ripple.
			if(mColor!=0&&mLocation!=null){
				Intent intent=getIntent();
				intent.putExtra("location", mLocation);
				intent.putExtra("color", mColor);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				finish();
			}
		}
	}
	/**
	 * 代码控制布局
	 */
	public void setContentViews(View view) {
		mLayout.addView(view);
		// Child 1 is the view just added, and the cast requires it to be a ViewGroup; its last
		// child stays transparent until end() restores it after the ripple.
		ViewGroup parent=(ViewGroup) mLayout.getChildAt(1);
		parent.getChildAt(parent.getChildCount()-1).setAlpha(0.0f);
		Intent intent=getIntent();
		if(intent!=null){
		int loc[]=intent.getIntArrayExtra("location");
		int color=intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
		// For example, extras location {540, 960} with a color center the ripple at (540, 960) and
		// start it; a missing or wrong-length array shows the content at once.
		if(loc!=null&&loc.length==2){
		child.setPoint(new PointF(loc[0], loc[1]));
		child.setVisibility(View.VISIBLE);
		mLocation=loc;
		mColor=color;
		child.startAnimator(color);
		}else{
			parent.getChildAt(parent.getChildCount()-1).setAlpha(1.0f);
		}
		}else{
			parent.getChildAt(parent.getChildCount()-1).setAlpha(1.0f);
		}
		// Calls the View overload of the superclass so the whole frame becomes the window content,
		// not the int overload here.
		super.setContentView(mLayout);
	}
	
	/**
	 * 资源文件布局
	 */
	public void setContentView(@LayoutRes int layoutResID){
		setContentViews(View.inflate(this,layoutResID,null));
	}
	
	@Override
	protected void onPause() {
		// Disabling the system transition leaves the ripple as the only visible page change.
		overridePendingTransition(0, 0);
		super.onPause();
	}
	/**
	 * 跳转页面（Activity） 跳转动画效果
	 */
	public void jump2Activity(Class<?> clazz,View view){
		jump2Activity(clazz,view,getResources().getColor(R.color.colorPrimary));
	}
	/**
	 * 跳转页面（Activity） 跳转动画效果 指定颜色
	 */
	public void jump2Activity(Class<?> clazz,View view,int color){
		int loc[]=new int[2];
		view.getLocationOnScreen(loc);
		// For example, a view at x=100 with width 200 gives x=200, its horizontal center, while y
		// stays at its top edge.
		loc[0]+=view.getWidth()/2;//因为居中显示
		jump2Activity(clazz,loc,color);
	}
	/**
	 * 跳转页面（Activity） 跳转动画效果
	 */
	private void jump2Activity(Class<?> clazz,int loc[],int color){
	    child.setPoint(new PointF(loc[0], loc[1]));  
		Intent intent=new Intent(this.getApplicationContext(),clazz);
		intent.putExtra("location", loc);
		intent.putExtra("color", color);
		// 0x99 is the request code that onActivityResult matches to run the closing ripple.
		startActivityForResult(intent,0x99);
		overridePendingTransition(0, 0);  
		child.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same hand-back as the nav_left click, and super.onBackPressed still runs after
		// finish.
		if(mColor!=0&&mLocation!=null){
			Intent intent=getIntent();
			intent.putExtra("location", mLocation);
			intent.putExtra("color", mColor);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0x99&&resultCode==RESULT_OK){
			if(data!=null){
				int[] loc=data.getIntArrayExtra("location");
				int color=data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
				// The returned page's content is hidden again and the ripple runs through
				// stopAnimator at the returned point; end() later makes the content visible.
				if(color!=0&&loc!=null&&child!=null){
					ViewGroup parent=(ViewGroup) mLayout.getChildAt(1);
					parent.getChildAt(parent.getChildCount()-1).setAlpha(0.0f);
					child.setVisibility(View.VISIBLE);
					child.setPoint(new PointF(loc[0],loc[1]));
					child.stopAnimator(color);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		if (progress != null && progress.isShowing()) {
			progress.hide();
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void end() {
		// This is the RippleView listener callback; the count check covers the case where no
		// content was added to the frame yet.
		if(mLayout.getChildCount()==2){
			ViewGroup parent=(ViewGroup) mLayout.getChildAt(1);
			parent.getChildAt(parent.getChildCount()-1).setAlpha(1.0f);
		}
	}
}
