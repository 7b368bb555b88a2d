/*
 * Ends a refresh on a PowerRefreshLayout: it sets REFRESH_COMPLETE with the message, scrolls back
 * from the current position to 0, and clears the refreshing flag.
 */
package app.loading.refresh;

import gr.selmetix.mobilebroadband.view.refresh.PowerRefreshLayout;

public final class RefreshCompleteRunnable implements Runnable {
    public final PowerRefreshLayout layout;
    public final String message;

    @Override
    public final void run() {
        PowerRefreshLayout layout = this.layout;
        String message = this.message;
        RefreshState state = RefreshState.REFRESH_COMPLETE;
        layout.changeState(state, message);
        // The listener applies REFRESH_COMPLETE again when the scroll starts and sets DEFAULT when
        // it ends.
        layout.smoothScroll(layout.getScrollY(), 0, new StateRestoreListener(layout, state, message));
        layout.refreshing = false;
    }

    public RefreshCompleteRunnable(PowerRefreshLayout layout, String message) {
        this.layout = layout;
        this.message = message;
    }
}
