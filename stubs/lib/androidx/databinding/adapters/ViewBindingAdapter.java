// Stand-in for the androidx data-binding adapters library (not served): the padding setters that
// the bindings call. Each sets one side in pixels (rounded) and keeps the other three.
package androidx.databinding.adapters;

import android.view.View;

/**
 * Here 0.3 rounds to 0; the library turns small non-zero paddings into 1 or -1.
 */
public class ViewBindingAdapter {

    public static void setPaddingBottom(View view, float padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Math.round(padding));
    }

    public static void setPaddingEnd(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), Math.round(padding), view.getPaddingBottom());
    }

    public static void setPaddingStart(View view, float padding) {
        view.setPaddingRelative(Math.round(padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, float padding) {
        view.setPadding(view.getPaddingLeft(), Math.round(padding), view.getPaddingRight(), view.getPaddingBottom());
    }
}
