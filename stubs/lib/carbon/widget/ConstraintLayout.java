// Stand-in for the Carbon UI library's carbon.widget.ConstraintLayout (not served by Maven Central): the plain
// androidx.constraintlayout.widget.ConstraintLayout; the app uses only that API (Carbon's shadows and shapes are not drawn).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
