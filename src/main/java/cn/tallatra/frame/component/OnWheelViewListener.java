package cn.tallatra.frame.component;

/**
 * Pull gestures of a SwipeMenuListView: pulling the header down past its height asks for a
 * refresh, reaching the footer asks for the next page.
 */
public interface OnWheelViewListener {
    void onDTListRefresh();

    void onDTListLoadMore();
}
