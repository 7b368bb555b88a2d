// Stand-in for the Carbon UI library's carbon.widget.RecyclerView (not served by Maven Central): the plain
// androidx.recyclerview.widget.RecyclerView; the app uses only that API (Carbon's shadows and shapes are not drawn).
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
