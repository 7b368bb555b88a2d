/*
 * Undoes ErrorDisplayRunnable's swap on a click: it makes the loading view visible, shows
 * progress, hides the error layout, and then passes the same WError to the view's retryListener.
 */
package app.loading;

import android.view.View;

import gr.selmetix.common.model.WError;
import gr.selmetix.mobilebroadband.view.LoadingView;

public final class RetryClickListener implements View.OnClickListener {
    public final LoadingView loadingView;
    public final WError error;

    @Override
    public final void onClick(View view) {
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.binding.progressLayout.setVisibility(View.VISIBLE);
        this.loadingView.binding.errorLayout.setVisibility(View.GONE);
        // This runs after the layout switch, so progress is already showing while the listener
        // runs.
        this.loadingView.retryListener.onError(this.error);
    }

    public RetryClickListener(LoadingView loadingView, WError error) {
        this.loadingView = loadingView;
        this.error = error;
    }
}
