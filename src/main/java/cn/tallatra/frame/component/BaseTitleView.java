/*
 * Builds a title bar in code as a horizontal LinearLayout of three children added in order: the
 * left back area, the title, and the right area. The constructor reads the styleable attributes
 * and recycles the TypedArray before creating any child, then configures each child from those
 * values. The getters hand out the title and right-side views so a screen can change their text or
 * image or attach listeners after inflation.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallatra.frame.R;

/**
 * Title bar: back area (R.id.nav_left holding R.id.back) on the left, centred title, and an
 * optional right area with a text and an image. Attributes (styleable BaseTitleView): navTitle,
 * navRightText, navRightImage, navShowBack (default true; false hides the back area but keeps
 * its space so the title stays centred).
 */
public class BaseTitleView extends LinearLayout {
    private TextView tv_title;
    private LinearLayout ll_right;
    private TextView tv_right;
    private ImageView iv_right;

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#2b2b2b"));
        // A minimum, not a fixed height: taller content can still grow the bar.
        setMinimumHeight(dp(48));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        String title = a.getString(R.styleable.BaseTitleView_navTitle);
        String rightText = a.getString(R.styleable.BaseTitleView_navRightText);
        int rightImage = a.getResourceId(R.styleable.BaseTitleView_navRightImage, 0);
        boolean showBack = a.getBoolean(R.styleable.BaseTitleView_navShowBack, true);
        // All four attribute values are read before recycling, since a recycled TypedArray must
        // not be used again.
        a.recycle();

        // The two sides share the free width equally, which keeps the title in the middle.
        LinearLayout ll_left = new LinearLayout(context);
        // The fixed ids let findViewById reach these views; the Inject back option wires
        // R.id.nav_left to finish the screen.
        ll_left.setId(R.id.nav_left);
        ll_left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ll_left.setPadding(dp(15), 0, dp(15), 0);
        ImageView iv_back = new ImageView(context);
        iv_back.setId(R.id.back);
        iv_back.setImageResource(R.mipmap.nav_back);
        ll_left.addView(iv_back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll_left.setVisibility(showBack ? VISIBLE : INVISIBLE);
        addView(ll_left, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        tv_title = new TextView(context);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine(true);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        // Together with single-line and END ellipsis, a title longer than about 10 ems is cut and
        // ends in an ellipsis.
        tv_title.setMaxEms(10);
        tv_title.setText(title);
        addView(tv_title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ll_right = new LinearLayout(context);
        ll_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ll_right.setPadding(dp(15), 0, dp(15), 0);
        tv_right = new TextView(context);
        tv_right.setTextColor(Color.WHITE);
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_right.setSingleLine(true);
        tv_right.setText(rightText);
        // A missing or empty navRightText leaves the text view GONE, so it takes no room.
        tv_right.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        ll_right.addView(tv_right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iv_right = new ImageView(context);
        // getResourceId returns 0 when navRightImage is not set; the view is then GONE but still
        // added, so getNavRightImage always has a view to configure later.
        if (rightImage != 0) {
            iv_right.setImageResource(rightImage);
        } else {
            iv_right.setVisibility(GONE);
        }
        ll_right.addView(iv_right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Equal weights split the free width; on a 360px bar with a 100px title each side gets
        // 130px, so the title sits centred.
        addView(ll_right, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel; 15dp at density 1.5 gives 22.5
        // + 0.5, stored as 23.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getTextViewTitle() {
        return tv_title;
    }

    /**
     * The right area itself, so a caller can set one click listener covering both its text and
     * image.
     */
    public LinearLayout getLinearLayoutRight() {
        return ll_right;
    }

    public TextView getNavRightText() {
        return tv_right;
    }

    public ImageView getNavRightImage() {
        return iv_right;
    }
}
