// Stand-in for the Carbon UI library's carbon.widget.TextView (not served by Maven Central): the plain
// androidx.appcompat.widget.AppCompatTextView; the app uses only that API (Carbon's shadows and shapes are not drawn).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends androidx.appcompat.widget.AppCompatTextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
