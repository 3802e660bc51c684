/*
 * Manages a paged, pull-to-refresh list bound to a WhawkScrollBaseFragmentAdapter, reading each
 * response's rows from the "list" entry of its result map. Pull-down reloads page 1 and pull-up
 * requests the next page; rows are appended to both datas and the adapter, and an empty first page
 * can swap the list for a no-data image. Parameters come from the ScrollListener once per load,
 * and the callback reuses the same map to read isIndex. Each success or error ends in
 * loadComplete, which posts to myHandler after a pause so that isRefreshing is cleared and the
 * indicators stop. The gesture handlers start a request only while isRefreshing is false.
 */
package cn.tallatra.frame.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tallatra.frame.R;
import cn.tallatra.frame.adapter.WhawkScrollBaseFragmentAdapter;
import cn.tallatra.frame.bean.PageBean;
import cn.tallatra.frame.bean.WhawkScrollBean2;
import cn.tallatra.frame.constants.Constants;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.frame.request.WhawkScrollRequest2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SwipeMenuScrollContainer3 implements OnWheelViewListener {
    public WhawkScrollBaseFragmentAdapter adapter;
    public SwipeMenuListView listView;
    // Holds the same rows as the adapter, in load order; a page-1 success clears it first.
    public List<Map<String, Object>> datas;
    // When true, an empty first page skips showNodata, leaving the list visible with no image.
    public boolean dontShowNoDataPic;
    // A plain Context is enough here: it only builds the request and the ImageView and reads
    // resources.
    private Context ctx;
    //下拉刷新是否正在进行
    private boolean isRefreshing;
    //加载按钮等事件的总控制器
    private ScrollListener listener;
    private ResultListener resultListener;
    //页数
    private int currentPage;
    //无数据图片
    private ImageView imageView;

    // May stay null; on page 1 it hears onLoadComplete after the clear and again after the rows
    // are added.
    private LoadListener loadListener;

    // Both pull gestures start enabled and currentPage starts at 1, so the first load asks for page
    // 1.
    public SwipeMenuScrollContainer3(Context ctx, WhawkScrollBaseFragmentAdapter adapter, SwipeMenuListView listView) {
        this.ctx = ctx;
        this.adapter = adapter;
        this.listView = listView;
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Pull gestures arrive at this container through onDTListRefresh and onDTListLoadMore.
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        datas = new ArrayList<Map<String, Object>>();
        currentPage = 1;
    }

    @Override
    public void onDTListRefresh() {
        // Pull-up is re-enabled on every pull-down, even when a pending request turns it into a
        // redraw, because the last page disables it.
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
            // currentPage is raised before sending, so the callback sees the requested page. For
            // example, after pages 1 and 2, currentPage becomes 3.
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
            // Only this handler clears the flag, so the next gesture can load only after the
            // delayed message arrives.
            isRefreshing = false;
            //全部加载完后,上拉加载不可用
            if ((Boolean) msg.obj) {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    };

    // True once the adapter has at least one row; it counts the adapter, not datas.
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
        // Fetched before the request is built and kept final, so onSuccess reads isIndex from the
        // same map that is sent.
        final Map<String, Object> param = listener != null
                ? listener.scrollGetRequestParam(listView) : null;
        WhawkScrollRequest2 request = new WhawkScrollRequest2(ctx,
                new BaseRequest.CallBack<WhawkScrollBean2>() {

                    @Override
                    public void onSuccess(WhawkScrollBean2 obj) {

                        // Rows are read from the "list" entry of the result map.
                        List<Map<String, Object>> listDatas = (List<Map<String, Object>>) obj
                                .getResult().get("list");
                        // On page 1, pull-up is switched back on and datas and the adapter are
                        // emptied before new rows are added.
                        if (currentPage == 1) {
                            listView.setPullLoadEnable(true);
                            datas.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            if (loadListener != null) {
                                loadListener.onLoadComplete();
                            }
                            // The no-data path requires an empty first page and exactly one header
                            // view; any other header count lets an empty page append zero rows.
                            if (listDatas.size() == 0
                                    && listView.getHeaderViewsCount() == 1) {
                                if (!dontShowNoDataPic) {
                                    // isIndex is used only if the key exists and is true;
                                    // otherwise Constants.no_data is shown.
                                    showNodata(param.get("isIndex") != null
                                            && (Boolean) param.get("isIndex"));
                                }
                                // false leaves pull-up unchanged, and the return skips appending
                                // and the paging check.
                                loadComplete(false);
                                return;
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                if (imageView != null) {
                                    // The image is added only under a LinearLayout parent; under
                                    // any other parent removeView finds nothing to remove.
                                    ViewGroup parent = (ViewGroup) listView
                                            .getParent();
                                    parent.removeView(imageView);
                                    imageView = null;
                                }
                            }
                        }

                        // The same list feeds datas and the adapter, so their sizes stay equal
                        // after a page-1 reset.
                        datas.addAll(listDatas);
                        adapter.addAll(listDatas);
                        if (loadListener != null) {
                            loadListener.onLoadComplete();
                        }
                        // 检查此请求是否还有下一页数据
                        PageBean page = obj.getPage();
                        // Without page info the response is treated as complete: both pulls are
                        // disabled and the handler is told there is nothing more.
                        if (page == null) {
                            adapter.notifyDataSetChanged();
                            listView.setPullRefreshEnable(false);
                            listView.setPullLoadEnable(false);
                            loadComplete(true);
                        } else {
                            boolean removeFooter = false;
                            // This is the last page once currentPage reaches totalPage. For
                            // example, totalPage 2 and currentPage 2 turns pull-up off.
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
                        // false keeps pull-up as it was, because the handler only ever turns it
                        // off.
                        loadComplete(false);
                    }
                });
        // With no ScrollListener, no request goes out and no callback runs, so isRefreshing stays
        // true and gestures only redraw the list.
        if (listener != null) {
            // Written into the map the callback captured; put replaces any currentPage value
            // already there.
            param.put("currentPage", currentPage);
            request.requestNoLoad(param);
        }
    }

    /**
     * 总共加载完成
     */
    private void loadComplete(final boolean removeFooter) {
        // A new thread sleeps about 500 ms and then posts, so the indicators stay up at least that
        // long; an interrupted sleep posts early.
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
    private void showNodata(boolean isIndex) {
        listView.setVisibility(View.GONE);
        // Runs before isIndex is checked, so Constants.no_data must be set even when no_result is
        // the image shown.
        if (Constants.no_data == 0) {
            throw new RuntimeException("你必须指定Constants.no_data所指向的图片");
        }
        // An image left by an earlier empty page is replaced, not stacked.
        if (imageView != null) {
            ((ViewGroup) listView.getParent()).removeView(imageView);
        }
        // Stored in imageView so that a later non-empty page 1 can remove it and show the list
        // again.
        imageView = new ImageView(ctx);
        if (isIndex) {
            imageView.setImageResource(R.mipmap.no_result);
        } else {
            imageView.setImageResource(Constants.no_data);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewParent parent = listView.getParent();
        if (parent instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) parent;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // The image fills the parent apart from a bottom margin of nav_height.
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
        // Skips the isRefreshing check, so it starts a page-1 request even while another is
        // pending.
        this.isRefreshing = true;
        this.currentPage = 1;
        this.loadData();
    }

    /**
     * 重新加载数据无loading框
     */
    public void reloadDataNoLoading() {
        // Takes the same steps as reloadData.
        this.isRefreshing = true;
        this.currentPage = 1;
        this.loadData();
    }

    // Replaces any earlier listener; loadData calls it for a new parameter map on each request.
    public void addScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void addLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener {
        public void getResultByListResult(List<Map<String, Object>> result);

        public void getResultByListResultMap(Map<String, Object> result);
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
