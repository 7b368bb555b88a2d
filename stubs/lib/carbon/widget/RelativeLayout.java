// Stand-in for the Carbon UI library's carbon.widget.RelativeLayout (not served by Maven Central): the plain
// android.widget.RelativeLayout; the app uses only that API (Carbon's shadows and shapes are not drawn).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout {
    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
