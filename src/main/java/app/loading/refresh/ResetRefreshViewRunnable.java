package app.loading.refresh;

import gr.selmetix.mobilebroadband.view.refresh.RefreshView;

public final class ResetRefreshViewRunnable implements Runnable {
    public final RefreshView view;
    public final String text;

    @Override
    public final void run() {
        RefreshView view = this.view;
        String message = this.text;
        view.binding.iconImage.setImageBitmap(null);
        view.binding.iconImage.setVisibility(4);
        view.binding.messageText.setGravity(19);
        view.binding.progressView.setVisibility(4);
        view.binding.completeView.setVisibility(0);
        view.binding.messageText.setText(message);
        view.binding.messageText.setVisibility(0);
        view.binding.setView(view);
    }

    public ResetRefreshViewRunnable(RefreshView view, String text) {
        this.view = view;
        this.text = text;
    }
}
