/*
 * Base activity that puts each screen's content in a FrameLayout above a RippleView, so that a
 * ripple from a touch point covers the change between screens. onCreate fills the shared fields
 * and builds that layout. If CommonUtil reports an open network, it then runs beforeViewAppear,
 * inject and init in that order; otherwise it calls CommonUtil.setNetworkMethod and runs none of
 * them. jump2Activity sends a point and a colour in the Intent. The next screen replays them on
 * entry and returns them on back, and onActivityResult plays the closing ripple from them.
 */
package cn.tallatra.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.tallatra.frame.R;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.component.LoadProgress;
import cn.tallatra.frame.component.RippleView;
import cn.tallatra.frame.data.UserInfo;
import cn.tallatra.frame.statebar.StatusBarCompat;
import cn.tallatra.frame.util.CommonUtil;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity implements RippleView.RippleViewListener{
    private static final String TAG = "BaseActivity";
    public static final float SCALE = 0.9375f;
    /**
     * Static, so the size measured by the most recently created activity is what every class
     * reads; 480x800 holds only until getWindowWH first runs.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public LoadProgress progress;
    public WhawkApplication app;
    public Context mContext;
    public UserInfo userInfo;
    /**
     * When true, dispatchKeyEvent swallows the back key's down event; inject sets it from the
     * class-level Inject close flag.
     */
    protected boolean ifClose = false;
    /**
     * Ripple overlay, always child 0 of mLayout; the content view is added after it, so content
     * sits at index 1.
     */
    private RippleView child;
    private Animation mAnimation;
    /**
     * Colour and point received from the launching Intent; when both are set, back returns them
     * with RESULT_OK so the caller can run the closing ripple.
     */
    protected int mColor;
    protected int[] mLocation;
    private FrameLayout mLayout;


    /**
     * Also hides and dismisses the progress dialog, so a message ends any loading state shown at
     * the same time.
     */
    protected void toast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        if (progress != null && progress.isShowing()) {
            progress.hide();
            progress.dismiss();
        }
    }

    /**
     * Uses the application as context and sends no ripple extras, so the target shows its content
     * without the entry ripple.
     */
    public void jump2Activity(Class<?> tClass) {
        startActivity(new Intent(app, tClass));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVar runs before super.onCreate, so the screen size, context, app, userInfo and
        // progress dialog are already set when the rest of onCreate and the subclass hooks use
        // them.
        initVar(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        WhawkApplication.application.addActivity(this);

        // The ripple stays invisible until setContentViews or onActivityResult shows it; this
        // activity is its listener, so its end() callback restores the content's alpha.
        child = new RippleView(this);
        mLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.addView(child, params);
        child.setVisibility(View.INVISIBLE);
        child.setListener(this);

        mAnimation = new AlphaAnimation(0.2f, 1.0f);
        mAnimation.setDuration(200);

        // Without a network, no content view is set and the subclass's init never runs for this
        // instance.
        if (!CommonUtil.isOpenNetwork(mContext)) {
            CommonUtil.setNetworkMethod(mContext, app);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            beforeViewAppear();
            inject();
            init();
            Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        }

    }

    /**
     * Hook called before inject, so it runs before any annotation-driven layout exists; the
     * default does nothing.
     */
    protected void beforeViewAppear() {

    }


    // 初始化app和屏幕大小
    private void initVar(Context context) {
        getWindowWH();
        mContext = context;
        app = (WhawkApplication) getApplication();
        userInfo = WhawkApplication.userInfo;
        progress = LoadProgress.createDialog(mContext);
    }

    /**
     * 获取窗口大小
     */
    public void getWindowWH() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        mDisplay.getMetrics(metric);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * @return 没有 back 功能时返回 true，拦截返回键
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // getAction() < 1 matches only ACTION_DOWN (0), so with ifClose set only the down event is
        // swallowed and the up event still reaches super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < 1) {
            if (ifClose) {
                // 没有 back 功能
                handled = true;
            } else {
                // 有 back 功能
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public void finish(int resultCode, Intent data) {
        // With null data no result is set, so the caller gets whatever result was set earlier, or
        // RESULT_CANCELED by default.
        if (null != data) {
            setResult(resultCode, data);
        }
        super.finish();
    }

    /**
     * The class-level annotation is handled first because fields can only be bound after the
     * layout exists; getDeclaredFields returns only fields declared on the concrete subclass, not
     * inherited ones.
     */
    protected void inject() {
        try {
            Class<?> aClass = getClass();
            // 获取本类的所有字段
            Field[] fields = aClass.getDeclaredFields();
            if (aClass.isAnnotationPresent(Inject.class)) {
                Inject inject = aClass.getAnnotation(Inject.class);
                // 注入布局文件
                if (inject.value() != 0) {
                    // A value of 0 means the annotation gives no layout, and the subclass must set
                    // one itself before fields are bound.
                    setContentView(inject.value());
                }
                // 处理本身是否需要后退或者后退功能
                ifClose = inject.close();
                boolean ifBack = inject.back();
                if (ifBack) {
                    // With back set, the layout must contain R.id.nav_left; the click handler
                    // applies the same result rules as onBackPressed.
                    findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mColor != 0 && mLocation != null) {
                                Intent intent = getIntent();
                                intent.putExtra("location", mLocation);
                                intent.putExtra("color", mColor);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                finish(Activity.RESULT_CANCELED, getIntent());
                            }
                        }
                    });
                }
            }


            for (Field field : fields) {
                if (field.isAnnotationPresent(Inject.class)) {
                    Inject inject = field.getAnnotation(Inject.class);
                    // 获取id
                    int viewId = inject.value();
                    // 判断有效id
                    if (viewId > 0) {
                        // 对private修饰不敏感
                        field.setAccessible(true);
                        // 判断此view是否存在
                        if (findViewById(viewId) == null) {
                            // A missing view is only printed; the field is still set, to null.
                            System.out.println(aClass.getName() + "'s " + field.getName() + " is null(error)");
                        }
                        // 运用类反射覆盖当前对象的成员变量
                        field.set(this, findViewById(viewId));
                    }
                    // 处理本身是否需要后退或者后退功能
                    boolean close = inject.close();
                    if (close) {
                        // A field marked close makes its view finish the screen with
                        // RESULT_CANCELED and the original Intent.
                        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                finish(Activity.RESULT_CANCELED, getIntent());
                            }
                        });
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because mLayout already holds the ripple at index 0, the added view lands at index 1. When
     * the Intent carries a two-element location, content is hidden at alpha 0 and the ripple
     * starts from that point; end() restores alpha when it finishes. For example, location {540,
     * 960} starts the ripple at (540, 960). A missing location or one of another length shows
     * content at once.
     */
    public void setContentViews(View mContentView) {
        mLayout.addView(mContentView);
        try {
            // The content root is cast to ViewGroup; any exception in this block is printed, and
            // the layout is still attached below.
            ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
            if (content != null) {
                content.setAlpha(0);
            }
            Intent intent = getIntent();
            if (intent != null) {
                int[] locations = intent.getIntArrayExtra("location");
                // Without a colour extra, the ripple uses colorPrimary.
                int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
                Log.e(TAG, "locations:" + locations);
                Log.e(TAG, "color:" + color);
                if (locations != null && locations.length == 2) {
                    child.setPoint(new PointF(locations[0], locations[1]));
                    child.setVisibility(View.VISIBLE);
                    mColor = color;
                    mLocation = locations;
                    child.startAnimator(color);
                } else {
                    content.setAlpha(1);
                    child.setVisibility(View.INVISIBLE);
                }
            } else {
                child.setVisibility(View.INVISIBLE);
                content.setAlpha(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calls super so the wrapper is attached without passing back through this class's
        // setContentView overrides.
        super.setContentView(mLayout);
    }

    /**
     * Both setContentView overrides route through setContentViews, so every layout, including one
     * set by inject, is wrapped with the ripple.
     */
    @Override
    public void setContentView(View view) {
        setContentViews(view);
    }

    public void setContentView(@LayoutRes int id) {
        setContentViews(View.inflate(this, id, null));
    }

    @Override
    protected void onPause() {
        // noDefaultAnimation comes from the shared userInfo, which must be non-null here; when
        // set, the system's default transition is dropped.
        if (userInfo.noDefaultAnimation) {
            overridePendingTransition(0, 0);
        }
        super.onPause();
        Log.d(TAG, "onPause() called");
    }

    @Override
    public void onBackPressed() {
        // A fragment on the back stack is popped first; only without one does back close the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Sends back the ripple point and colour received on entry, as the nav_left handler does,
        // so the caller's onActivityResult can play the closing ripple.
        if (mColor != 0 && mLocation != null) {
            Intent intent = getIntent();
            intent.putExtra("location", mLocation);
            intent.putExtra("color", mColor);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        if (userInfo.noDefaultAnimation) {
            overridePendingTransition(0, 0);
        }
        super.onResume();
        Log.d(TAG, "onResume() called");
    }

    /**
     * Uses colorAnim as the ripple colour when none is given.
     */
    public void jump2Activity(Class<?> tClass, View view) {
        jump2Activity(tClass, view, getResources().getColor(R.color.colorAnim));


    }

    public void jump2Activity(Class<?> tClass, View view, int colorId) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // x becomes the view's horizontal centre, while y stays its top edge on screen; for
        // example, a view at (100, 300) that is 200 wide gives (200, 300).
        location[0] = location[0] + view.getWidth() / 2;
        jump2Activity(tClass, location, colorId);
    }

    public void jump2Activity(Class<?> tClass, int[] location, int colorId) {

        // Request code 153 is the one onActivityResult matches to play the returning ripple.
        child.setPoint(new PointF(location[0], location[1]));
        Intent intent = new Intent(getApplicationContext(), tClass);
        intent.putExtra("location", location);
        intent.putExtra("color", colorId);
        if (userInfo.noDefaultAnimation) {
            overridePendingTransition(0, 0);//去掉默认无缝动画
        }
        startActivityForResult(intent, 153);
        // These logs print the array reference, not its values.
        Log.e(TAG, "locations:" + location);
        Log.e(TAG, "color:" + colorId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 153 that carries data plays the closing ripple; any
        // other result calls end() at once to make content visible.
        if (requestCode == 153 && resultCode == RESULT_OK && data != null) {
            int[] locations = data.getIntArrayExtra("location");
            int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
            // A missing colour extra falls back to colorPrimary, so only an explicit 0 colour or a
            // missing location skips the animation.
            if (color != 0 && locations != null && child != null) {
                child.setVisibility(View.VISIBLE);
                try {
                    // Content is hidden before stopAnimator runs, so the ripple alone is visible
                    // until end() restores alpha.
                    ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
                    content.setAlpha(0);
                    child.setVisibility(View.VISIBLE);
                    child.setPoint(new PointF(locations[0], locations[1]));
                    child.stopAnimator(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            end();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so it is not left showing on a window that is
        // going away.
        if (progress != null && progress.isShowing()) {
            progress.hide();
            progress.dismiss();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() called");
    }

    // 波纹动画结束后恢复内容可见
    @Override
    public void end() {
        // Runs only when content has been added at index 1; before setContentViews there is
        // nothing to restore.
        if (mLayout.getChildCount() == 2) {
            try {
                ViewGroup content = (ViewGroup) this.mLayout.getChildAt(1);
                content.setAlpha(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate after inject, and only when the network check passes, so the layout and
     * bound fields are ready.
     */
    protected abstract void init();
}
