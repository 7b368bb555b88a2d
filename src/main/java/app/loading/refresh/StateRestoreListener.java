package app.loading.refresh;

import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

/**
 * Scroll listener used when a refresh completes. It applies the given state and message when the
 * scroll starts, then DEFAULT with the same message when the scroll ends.
 */
public class StateRestoreListener implements PowerRefreshLayout.PullActionListener {
    public final PowerRefreshLayout layout;
    public final RefreshState state;
    public final String message;

    @Override
    public void onScrollStart() {
        layout.changeState(state, message);
    }

    @Override
    public void onScrollEnd() {
        layout.changeState(RefreshState.DEFAULT, message);
    }

    public StateRestoreListener(PowerRefreshLayout layout, RefreshState state, String message) {
        this.layout = layout;
        this.state = state;
        this.message = message;
    }
}
