/*
 * Puts a RefreshView into its completed look. It clears and hides the icon, hides the progress
 * view, shows the complete view, and shows the given text aligned left and centred vertically.
 * Last, it sets the view itself on its binding.
 */
package app.loading.refresh;

import android.view.Gravity;
import android.view.View;

import gr.selmetix.mobilebroadband.view.refresh.RefreshView;

public final class ResetRefreshViewRunnable implements Runnable {
    public final RefreshView view;
    public final String text;

    @Override
    public final void run() {
        RefreshView view = this.view;
        String message = this.text;
        view.binding.iconImage.setImageBitmap(null);
        // INVISIBLE keeps the icon's space, so the message does not shift.
        view.binding.iconImage.setVisibility(View.INVISIBLE);
        view.binding.messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.binding.progressView.setVisibility(View.INVISIBLE);
        view.binding.completeView.setVisibility(View.VISIBLE);
        view.binding.messageText.setText(message);
        view.binding.messageText.setVisibility(View.VISIBLE);
        view.binding.setView(view);
    }

    public ResetRefreshViewRunnable(RefreshView view, String text) {
        this.view = view;
        this.text = text;
    }
}
