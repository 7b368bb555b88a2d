/*
 * Drives a PowerRefreshLayout's load states from a scroll. It sets LOAD_READY when the scroll
 * starts and LOAD_DOING when it ends, with no message either time.
 */
package app.loading.refresh;

import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

public class LoadReadyListener implements PowerRefreshLayout.PullActionListener {
    public final PowerRefreshLayout layout;

    @Override
    public void onScrollStart() {
        layout.changeState(RefreshState.LOAD_READY, null);
    }

    @Override
    public void onScrollEnd() {
        layout.changeState(RefreshState.LOAD_DOING, null);
    }

    public LoadReadyListener(PowerRefreshLayout layout) {
        this.layout = layout;
    }
}
