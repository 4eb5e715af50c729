package cn.cydavex.blackbirdinternational.ui;

/**
 * What an {@link XListView} asks its owner for: a fresh first page when the list is pulled down
 * (or {@link XListView#initLoad} starts a refresh), and the next page when the footer is pulled up
 * or tapped.
 */
public interface IXListViewListener {

    void onRefresh();

    /**
     * Not called again until stopLoadMore ends the running load.
     */
    void onLoadMore();
}
