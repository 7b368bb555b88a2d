/*
 * Answers size probes from AutoResizeTextView. Each call lays out the view's text at a candidate
 * size and measures it, and the one RectF is reused for the measured bounds on every call.
 */
package app.loading;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import gr.selmetix.mobilebroadband.view.AutoResizeTextView;

public class AutoResizeTextListener implements AutoResizeTextView.AutoResizeListener {
    public final AutoResizeTextView textView;
    public final RectF textBounds;

    public AutoResizeTextListener(AutoResizeTextView textView) {
        this.textView = textView;
        this.textBounds = new RectF();
    }

    /**
     * Lays the text out at the suggested size: -1 when it fits the available space (and the
     * view's line limit), 1 when it does not.
     */
    @Override
    public int onTestSize(int suggestedSize, RectF availableSpace) {
        // The paint is a copy, so setting the trial size leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(textView.getPaint());
        paint.setTextSize(suggestedSize);
        // The available width is cut to an int and the text wraps within it, using the view's own
        // line spacing.
        StaticLayout layout = new StaticLayout(textView.getText(), paint, (int) availableSpace.width(),
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
        // When the text has too many lines it fails at once: with maxLines 2, text that wraps into
        // 3 lines returns 1 without measuring widths.
        if (layout.getLineCount() > textView.getMaxLines()) {
            return 1;
        }
        // The widest laid-out line and the total layout height make up the text's bounds.
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        textBounds.set(0, 0, widest, layout.getHeight());
        // The bounds start at (0,0), so this works as a size check only when availableSpace also
        // starts at the origin.
        return availableSpace.contains(textBounds) ? -1 : 1;
    }
}
