/*
 * Receives refresh, load, scroll and message events, each with the current offset and a height,
 * and reports its refresh height.
 */
package app.loading.refresh;

public interface RefreshLayoutCallback {
    void onRefreshing(int offset, int height);

    void onRefreshComplete(int offset, int height);

    void onLoadStart(int offset, int height);

    void onLoadComplete(int offset, int height);

    void onScrollTo(int offset, int height);

    void onMessageChanged(int offset, int height, boolean enabled, String message);

    int getRefreshHeight();
}
