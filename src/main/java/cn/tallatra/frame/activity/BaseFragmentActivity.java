/*
 * A FragmentActivity base with the same ripple scheme: content is wrapped above a RippleView,
 * entry and exit ripples use the point and colour in the Intent, and request 153 links the two
 * screens. Unlike the AppCompat base, the class-level annotation always sets a content view. Alpha
 * changes apply to the last child of the content root, not to the root itself. onPause always
 * drops the default transition. After launching, jump2Activity hides the ripple. A reply other
 * than RESULT_OK to request 153 leaves content alpha unchanged.
 */
package cn.tallatra.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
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

/**
 * Shared state flows through the launching Intent extras "location" and "color", which the started
 * screen reads and later returns as its result.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements RippleView.RippleViewListener {
    public static final float SCALE = 0.9375f;
    /**
     * Static and shared across instances; getWindowWH overwrites these defaults in every onCreate.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public LoadProgress progress;
    public WhawkApplication app;
    public Context mContext;
    public UserInfo userInfo;
    /**
     * When true, dispatchKeyEvent swallows the back key's down event; inject sets it from the
     * class annotation.
     */
    protected boolean ifClose = false;
    private FrameLayout mLayout;
    private RippleView child;
    private Animation mAnimation;
    /**
     * Private here, so subclasses cannot read the received ripple point and colour.
     */
    private int[] mLocation;
    private int mColor;

    protected void toast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        if (progress != null && progress.isShowing()) {
            progress.hide();
            progress.dismiss();
        }
    }

    protected void jump2Activity(Class<?> tClass) {
        startActivity(new Intent(app, tClass));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVar runs before super.onCreate, so size, context, app, userInfo and the dialog are
        // ready for later steps.
        initVar(this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        WhawkApplication.application.addActivity(this);

        // The ripple is child 0 of mLayout and stays invisible until a ripple starts; this
        // activity receives its end() callback.
        child = new RippleView(this);
        mLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.addView(child, params);
        child.setVisibility(View.INVISIBLE);
        child.setListener(this);

        mAnimation = new AlphaAnimation(0.2f, 1.0f);
        mAnimation.setDuration(200);

        // Without a network, beforeViewAppear, inject and init are all skipped.
        if (!CommonUtil.isOpenNetwork(mContext)) {
            CommonUtil.setNetworkMethod(mContext, app);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            beforeViewAppear();
            inject();
            init();
        }

    }

    /**
     * Hook run before inject and the layout; the default does nothing.
     */
    protected void beforeViewAppear() {

    }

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
        // Action values below 1 mean ACTION_DOWN, so only the press is swallowed when ifClose is
        // true.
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
        // With null data, the result previously set, or RESULT_CANCELED, reaches the caller.
        if (null != data) {
            setResult(resultCode, data);
        }
        super.finish();
    }

    /**
     * The annotation on the class is processed before fields, so the layout exists when fields are
     * bound by id; only fields declared on the concrete class are scanned.
     */
    protected void inject() {
        try {
            Class<?> aClass = getClass();
            // 获取本类的所有字段
            Field[] fields = aClass.getDeclaredFields();
            if (aClass.isAnnotationPresent(Inject.class)) {
                Inject inject = aClass.getAnnotation(Inject.class);
                // 注入布局文件
                setContentView(inject.value());
                // 处理本身是否需要后退或者后退功能
                ifClose = inject.close();
                boolean ifBack = inject.back();
                if (ifBack) {
                    // With back set, the layout must contain R.id.nav_left; the handler follows
                    // the same result rules as onBackPressed.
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


            // Fields with ids of 0 or below are not bound, but their close flag is still read with
            // that id.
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
                            // A missing view is only printed; the field is still assigned null.
                            System.out.println(aClass.getName() + "'s " + field.getName() + " is null(error)");
                        }
                        // 运用类反射覆盖当前对象的成员变量
                        field.set(this, findViewById(viewId));
                    }
                    // 处理本身是否需要后退或者后退功能
                    boolean close = inject.close();
                    // A close flag on a field makes its view finish the screen with
                    // RESULT_CANCELED.
                    if (close) {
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
     * The added view is at index 1 behind the ripple and must be a ViewGroup with at least one
     * child. Its last child is hidden, then shown by end() after the ripple, or shown at once when
     * there is no valid location. For example, with three children, the child at index 2 is the
     * one faded.
     */
    public void setContentViews(View view) {
        mLayout.addView(view);
        ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
        content.getChildAt(content.getChildCount() - 1).setAlpha(0);
        Intent intent = getIntent();
        if (intent != null) {
            int[] locations = intent.getIntArrayExtra("location");
            // Without a colour extra, the entry ripple uses colorPrimary.
            int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
            if (locations != null && locations.length == 2) {
                child.setPoint(new PointF(locations[0], locations[1]));
                child.setVisibility(View.VISIBLE);
                mLocation = locations;
                mColor = color;
                child.startAnimator(color);
            } else {
                content.getChildAt(content.getChildCount() - 1).setAlpha(1);
            }
        } else {
            content.getChildAt(content.getChildCount() - 1).setAlpha(1);
        }
        // Calls super so the wrapper attaches without re-entering the override.
        super.setContentView(mLayout);
    }

    /**
     * Routes the inflated layout through setContentViews, so annotation-set layouts are wrapped
     * too.
     */
    @Override
    public void setContentView(@LayoutRes int id) {
        setContentViews(View.inflate(this, id, null));
    }

    @Override
    protected void onPause() {
        // Every pause removes the default transition, whatever the user setting.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    public void jump2Activity(Class<?> tClass, View view) {
        // The default colour here is colorPrimary.
        jump2Activity(tClass, view, getResources().getColor(R.color.colorPrimary));
    }

    public void jump2Activity(Class<?> tClass, View view, int color) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // x is centred on the view and y is its top edge; for example, a view at (100, 300) that
        // is 200 wide gives (200, 300).
        location[0] = location[0] + view.getWidth() / 2;
        jump2Activity(tClass, location, color);
    }

    private void jump2Activity(Class<?> tClass, int[] location, int colorId) {
        child.setPoint(new PointF(location[0], location[1]));
        Intent intent = new Intent(getApplicationContext(), tClass);
        intent.putExtra("location", location);
        intent.putExtra("color", colorId);
        startActivityForResult(intent, 153);
        // Overriding right after starting the activity replaces the system transition; the ripple
        // is then hidden on this screen while the next one plays its own.
        overridePendingTransition(0, 0);//去掉默认无缝动画
        child.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A fragment on the back stack is popped first; only without one does back close the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Returns the entry point and colour with RESULT_OK so the caller can run the closing
        // ripple.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 153 with data is handled; a missing colour falls back
        // to colorPrimary, so 0 or a missing location skips it.
        if (requestCode == 153 && resultCode == RESULT_OK && data != null) {
            int[] locations = data.getIntArrayExtra("location");
            int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
            if (color != 0 && locations != null && child != null) {
                ViewGroup content = (ViewGroup) mLayout.getChildAt(1);
                // The content's last child is hidden first, so only the ripple shows until end()
                // makes it visible again.
                content.getChildAt(content.getChildCount() - 1).setAlpha(0);
                child.setVisibility(View.VISIBLE);
                child.setPoint(new PointF(locations[0], locations[1]));
                child.stopAnimator(color);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so it is not left on a window that is
        // closing.
        if (progress != null && progress.isShowing()) {
            progress.hide();
            progress.dismiss();
        }
        super.onDestroy();
    }

    // 波纹动画结束后恢复内容可见
    @Override
    public void end() {
        // Runs only once content has been added at index 1; it restores the same last child that
        // setContentViews faded.
        if(mLayout.getChildCount() == 2) {
            ViewGroup content = (ViewGroup) this.mLayout.getChildAt(1);
            content.getChildAt(content.getChildCount() - 1).setAlpha(1);
        }
    }


    /**
     * Called after inject, and only when the network check passes, so the layout and bound fields
     * already exist.
     */
    protected abstract void init();
}
