/*
 * Turns touch moves into a growing header height and scroll stops into load requests, with the
 * refreshing and loading flags making each request fire once until stopRefresh or stopLoadMore
 * clears it. onTouchEvent follows the finger by raw screen Y in lastY and resizes headerContent
 * through its layout params. On release it either holds the header at headerHeight and starts a
 * refresh, or collapses it. The list is its own scroll listener, so a listener set from outside is
 * kept in scrollListener and gets every event after the load-more check.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more (XListView style). It adds exactly one header of
 * its own (the refresh header, collapsed to 0 height until pulled) and one footer (the load-more
 * row, empty while loading more is disabled). Pulling the header down past its full height and
 * releasing calls onDTListRefresh; stopping a scroll at the last row, or clicking the footer,
 * calls onDTListLoadMore. stopRefresh / stopLoadMore put both back to rest.
 */
public class SwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px and
     * the header lags behind the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private OnWheelViewListener listener;
    /**
     * Listener given through setOnScrollListener; it receives both scroll callbacks after this
     * list has handled them.
     */
    private OnScrollListener scrollListener;

    private LinearLayout headerContent;
    private TextView headerText;
    /**
     * Full header height in px, 60 dp (150 px at density 2.5); pulling past it arms a refresh, and
     * a running refresh holds the header at exactly this height.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    /**
     * Set by the release that starts a refresh and cleared only by stopRefresh; while set,
     * dragging does not resize the header and load-more is refused.
     */
    private boolean refreshing;

    private TextView footerText;
    /**
     * False at start, so the footer stays hidden and load-more never fires until
     * setPullLoadEnable(true).
     */
    private boolean enablePullLoad;
    private boolean loading;

    /**
     * -1 means no finger position is held; it is reset on up or cancel.
     */
    private float lastY = -1;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // The header's child is given an exact height inside a LinearLayout, so 0 really hides it.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.BOTTOM);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.parseColor("#7e7e7e"));
        headerText.setText("下拉刷新");
        headerContent.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        header.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is position 0 of the list, which is why a first visible position of 0 means
        // it can be pulled.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.parseColor("#7e7e7e"));
        footerText.setText("查看更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        addFooterView(footer, null, false);

        // Calls the parent method directly, because this class's own setOnScrollListener only
        // stores the outside listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // A running refresh keeps its header open until stopRefresh.
        if (!enable && !refreshing) {
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Disabling also drops a pending load, so a later enable can start a new one.
        if (!enable) {
            loading = false;
        }
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // Has no effect unless a refresh is running.
        if (refreshing) {
            refreshing = false;
            headerText.setText("下拉刷新");
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerText.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // The footer click and the scroll-to-end check share this one gate.
        if (enablePullLoad && !loading && !refreshing) {
            loading = true;
            footerText.setText("正在加载...");
            if (listener != null) {
                listener.onDTListLoadMore();
            }
        }
    }

    private int getVisibleHeight() {
        // Read from the layout params rather than the measured size, so it is the last height set
        // even before layout runs.
        return headerContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped so an upward drag cannot make the height negative.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no position held, the current one is used, so the first delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A closed header opens only on a downward move, while an open one also shrinks on
                // upward moves; for example, at height 0 a 36 px drag down sets it to 20.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
                    headerText.setText(getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list at the top, so the drag resizes the header instead of
                    // scrolling rows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // An open header is either past headerHeight (say 160 against 150) and starts a
                // refresh, or snaps closed.
                if (!refreshing && getVisibleHeight() > 0) {
                    if (enablePullRefresh && getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerText.setText("正在刷新...");
                        setVisibleHeight(headerHeight);
                        if (listener != null) {
                            listener.onDTListRefresh();
                        }
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        // ListView still gets every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps itself as the real scroll listener and passes events on.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs at least one data row besides header and footer, and the last position, which is
        // the footer, must be on screen when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
