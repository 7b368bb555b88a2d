/*
 * Fills a LoadingView's error layout from one WError, setting its image, retry handler, action
 * button, title and message. It then hides the progress layout and shows the error layout. The
 * RetryClickListener bound here reverses that swap when its click fires.
 */
package app.loading;

import android.view.View;

import gr.selmetix.common.model.WError;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.view.LoadingView;

public final class ErrorDisplayRunnable implements Runnable {
    public final LoadingView loadingView;
    public final WError error;

    @Override
    public final void run() {
        this.loadingView.binding.errorImage.setImageResource(this.error.getImageResId());
        // A new listener is bound on each run, and it carries this same error object for the
        // retry.
        this.loadingView.binding.setOnRetryClick(new RetryClickListener(this.loadingView, this.error));
        if (this.error.isNoData()) {
            // A no-data error without an action title makes the button invisible, which keeps
            // its layout space.
            if (this.error.getActionTitle() == null) {
                this.loadingView.binding.actionButton.root.setVisibility(View.INVISIBLE);
            } else {
                this.loadingView.binding.actionButton.root.setVisibility(View.VISIBLE);
                // The action title is a string resource id, resolved through the view's context.
                String title = this.loadingView.getContext().getString(this.error.getActionTitle().intValue());
                this.loadingView.binding.actionButton.setText(title);
            }
        } else {
            // Other errors always show the button. With no action title, it reads "try again".
            int titleRes = this.error.getActionTitle() != null ? this.error.getActionTitle().intValue() : R.string.try_again;
            this.loadingView.binding.actionButton.setText(this.loadingView.getContext().getString(titleRes));

            this.loadingView.binding.actionButton.root.setVisibility(View.VISIBLE);
        }

        // Text is filled in before the layouts are swapped, so the error layout is complete when
        // it becomes visible.
        this.loadingView.binding.titleText.setText(this.error.getTitle());
        this.loadingView.binding.messageText.setText(this.error.getMessage(this.loadingView.getContext()));
        // Progress is set to GONE so it takes no space while the error is shown.
        this.loadingView.binding.progressLayout.setVisibility(View.GONE);
        this.loadingView.binding.errorLayout.setVisibility(View.VISIBLE);
    }

    public ErrorDisplayRunnable(LoadingView loadingView, WError error) {
        this.loadingView = loadingView;
        this.error = error;
    }
}
