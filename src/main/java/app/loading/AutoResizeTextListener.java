package app.loading;

import android.graphics.RectF;

import gr.selmetix.mobilebroadband.view.AutoResizeTextView;

/**
 * The RectF is allocated once in the constructor, so every later use shares the same instance.
 */
public class AutoResizeTextListener implements AutoResizeTextView.AutoResizeListener {
    public final AutoResizeTextView textView;
    public final RectF textBounds;

    public AutoResizeTextListener(AutoResizeTextView textView) {
        this.textView = textView;
        this.textBounds = new RectF();
    }
}
