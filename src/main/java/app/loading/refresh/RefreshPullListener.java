/*
 * Drives a PowerRefreshLayout's refresh states from a scroll: REFRESH_READY when it starts and
 * REFRESH_DOING when it ends, with no message. RefreshReadyListener makes the same transitions.
 */
package app.loading.refresh;

import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

public class RefreshPullListener implements PowerRefreshLayout.PullActionListener {
    public final PowerRefreshLayout layout;

    @Override
    public void onScrollStart() {
        layout.changeState(RefreshState.REFRESH_READY, null);
    }

    @Override
    public void onScrollEnd() {
        layout.changeState(RefreshState.REFRESH_DOING, null);
    }

    public RefreshPullListener(PowerRefreshLayout layout) {
        this.layout = layout;
    }
}
