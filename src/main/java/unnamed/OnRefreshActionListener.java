/*
 * Two no-argument callbacks, one to refresh and one to load more.
 */
package unnamed;

public interface OnRefreshActionListener {
    void onRefresh();

    void onLoadMore();
}
