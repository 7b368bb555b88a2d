// Stand-in for the Carbon UI library's carbon.widget.FrameLayout (not served by Maven Central): the plain
// android.widget.FrameLayout; the app uses only that API (Carbon's shadows and shapes are not drawn).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {
    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
