// Stand-in for the androidx data-binding adapters library (not served): the text setter that the
// bindings call.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /** Sets the text unless the view already shows the same characters (keeps cursor and spans). */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        // Unlike the library, an equal Spanned text is set again, not skipped.
        if (text != null && !(text instanceof android.text.Spanned) && TextUtils.equals(text, old)) {
            return;
        }
        view.setText(text);
    }
}
