/*
 * Drives a paged, pull-to-refresh list. A pull-down resets to page 1, a pull-up asks for the next
 * page, and each server response is appended to both the adapter and the datas list. Request
 * parameters come from the ScrollListener, with currentPage added before sending. Every outcome
 * goes through loadComplete, which posts to myHandler after a short pause; the handler clears
 * isRefreshing, stops the pull indicators and may turn pull-up off. Each request sets isRefreshing
 * first, and only the handler clears it, so the gesture handlers start no second request while one
 * is pending.
 */
package cn.tallatra.frame.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tallatra.frame.R;
import cn.tallatra.frame.adapter.WhawkScrollAdapter;
import cn.tallatra.frame.bean.PageBean;
import cn.tallatra.frame.bean.WhawkScrollBean;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.WhawkScrollRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SwipeMenuScrollContainer implements OnWheelViewListener {
    public WhawkScrollAdapter adapter;
    public SwipeMenuListView listView;
    // Holds the same rows as the adapter, in load order; a page-1 success empties it before adding
    // the new rows.
    public List<Map<String, Object>> datas;
    // When true, an empty first page skips showNodata, so the list stays visible and no image is
    // added.
    public boolean dontShowNoDataPic;
    private Activity ctx;
    //下拉刷新是否正在进行
    private boolean isRefreshing;
    //加载按钮等事件的总控制器
    private ScrollListener listener;
    //页数
    private int currentPage;
    //无数据图片
    private ImageView imageView;

    // May stay null; after a page-1 success it hears onLoadComplete once after the clear and once
    // more after rows are appended.
    private LoadListener loadListener;

    // Both pull gestures start enabled and currentPage starts at 1, so the first refresh or
    // reloadData asks for page 1.
    public SwipeMenuScrollContainer(Activity ctx, WhawkScrollAdapter adapter, SwipeMenuListView listView) {
        this.ctx = ctx;
        this.adapter = adapter;
        this.listView = listView;
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The container itself receives the pull gestures through onDTListRefresh and
        // onDTListLoadMore.
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        datas = new ArrayList<Map<String, Object>>();
        currentPage = 1;
    }

    @Override
    public void onDTListRefresh() {
        // Pull-up is switched back on by every pull-down, even one that a pending request turns
        // into a redraw, because reaching the last page switches it off.
        listView.setPullLoadEnable(true);
        // isRefreshing allows one request at a time. A gesture made while a request is pending
        // only redraws the list and leaves currentPage unchanged.
        if (!isRefreshing) {
            isRefreshing = true;
            currentPage = 1;
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDTListLoadMore() {
        if (!isRefreshing) {
            isRefreshing = true;
            // currentPage is raised before the request goes out, so the callback sees the page it
            // asked for. For example, after pages 1 and 2 have loaded, currentPage becomes 3.
            currentPage++;
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing the flag here, after the delay, is what lets the next gesture start a
            // request.
            isRefreshing = false;
            //全部加载完后,上拉加载不可用
            if ((Boolean) msg.obj) {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
            // Both indicators are stopped whichever gesture started the load.
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    };

    // True once the adapter holds at least one row; it reads the adapter's count, not datas.
    public boolean hasData() {
        int size = adapter.getCount();
        if (size == 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The callback reads currentPage when the response arrives, not when the request was
        // built.
        WhawkScrollRequest request = new WhawkScrollRequest(ctx,
                new BaseRequest.CallBack<WhawkScrollBean>() {
                    @Override
                    public void onSuccess(WhawkScrollBean obj) {
                        // A page-1 response replaces everything: pull-up is turned back on and
                        // both datas and the adapter are emptied before new rows go in.
                        if (currentPage == 1) {
                            listView.setPullLoadEnable(true);
                            datas.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            if (loadListener != null) {
                                loadListener.onLoadComplete();
                            }
                            // The no-data path needs an empty first page and exactly one header
                            // view; with any other header count, an empty page falls through and
                            // appends zero rows.
                            if (obj.getResult().size() == 0 && listView.getHeaderViewsCount() == 1) {
                                if (!dontShowNoDataPic) {
                                    showNodata();
                                }
                                // false keeps pull-up as it is, and the return skips the paging
                                // check below.
                                loadComplete(false);
                                return;
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                if (imageView != null) {
                                    // showNodata adds the image only under a LinearLayout parent;
                                    // under any other parent removeView finds nothing to remove.
                                    ViewGroup parent = (ViewGroup) listView.getParent();
                                    parent.removeView(imageView);
                                    imageView = null;
                                }
                            }
                        }

                        // The same result list feeds datas and the adapter, so their sizes stay
                        // equal after a page-1 reset.
                        datas.addAll(obj.getResult());
                        adapter.addAll(obj.getResult());
                        if (loadListener != null) {
                            loadListener.onLoadComplete();
                        }
                        //检查此请求是否还有下一页数据
                        PageBean page = obj.getPage();
                        // A response without page info is treated as the whole data set: both
                        // pulls are turned off and the handler is told there are no more pages.
                        if (page == null) {
                            adapter.notifyDataSetChanged();
                            listView.setPullRefreshEnable(false);
                            listView.setPullLoadEnable(false);
                            loadComplete(true);
                        } else {
                            boolean removeFooter = false;
                            // This is the last page once currentPage reaches totalPage. For
                            // example, totalPage 3 and currentPage 3 turns pull-up off.
                            if (currentPage >= page.getTotalPage()) {
                                removeFooter = true;
                            }
                            if (currentPage == 1) {
                                loadComplete(removeFooter);
                            } else {
                                loadComplete(removeFooter);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, Object message) {
                        // The failed page is asked for again by the next load, and the list
                        // settles as after a page so later gestures are taken.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // false leaves pull-up as it was, because the handler only ever turns it
                        // off.
                        loadComplete(false);
                    }
                });
        // Without a ScrollListener nothing is sent and no callback runs, so isRefreshing stays
        // true and later gestures only redraw the list.
        if (listener != null) {
            Map<String, Object> param = listener
                    .scrollGetRequestParam(listView);
            // put replaces any currentPage value the listener already supplied.
            param.put("currentPage", currentPage);
            request.requestNoLoad(param);
        }
    }

    /**
     * 总共加载完成
     */
    private void loadComplete(final boolean removeFooter) {
        // A new thread sleeps about 500 ms and then posts the result, so the indicators stay up at
        // least that long after a quick response; an interrupted sleep just posts early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                Message msg = new Message();
                msg.obj = removeFooter;
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 显示无数据
     */
    private void showNodata() {
        listView.setVisibility(View.GONE);
        // Stops with an exception while Constants.no_data is still 0.
        if (Constants.no_data == 0) {
            throw new RuntimeException("你必须指定Constants.no_data所指向的图片");
        }
        // An image left by an earlier empty page is replaced, not stacked.
        if (imageView != null) {
            ((ViewGroup) listView.getParent()).removeView(imageView);
        }
        // Kept in imageView so that a later non-empty page 1 can remove it and show the list
        // again.
        imageView = new ImageView(ctx);
        imageView.setImageResource(Constants.no_data);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewParent parent = listView.getParent();
        if (parent instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) parent;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            // The image fills the parent except for a bottom margin of the nav_height dimension.
            params.bottomMargin = ctx.getResources().getDimensionPixelSize(R.dimen.nav_height);
            imageView.setLayoutParams(params);
            lin.addView(imageView);
        } else if (parent instanceof RelativeLayout) {

        }
    }

    /**
     * 在执行了dtlist的adapter的clear方法之后,必须要执行该方法才能保存的datas的size跟adapter的size一致
     */
    public void reloadData() {
        // Unlike the gesture handlers, this does not check isRefreshing, so it starts a page-1
        // request even while another is pending.
        this.isRefreshing = true;
        this.currentPage = 1;
        this.loadData();
    }

    /**
     * 重新加载数据无loading框
     */
    public void reloadDataNoLoading() {
        // Runs the same three steps as reloadData.
        this.isRefreshing = true;
        this.currentPage = 1;
        this.loadData();
    }

    // Replaces any earlier listener; loadData asks it for a fresh parameter map on each request.
    public void addScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void addLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface LoadListener {
        void onLoadComplete();
    }

    /**
     * 
     * 向服务器请求数据的监听器
     * 
     */
    public interface ScrollListener {
        Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView);
    }

}
