// Stand-in for androidx.percentlayout's PercentRelativeLayout (the artifact is not served by Maven
// Central): a RelativeLayout whose children may be sized as a fraction of its own width and height.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int[] saved = new int[count * 2];
        for (int i = 0; i < count; i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            saved[i * 2] = params.width;
            saved[i * 2 + 1] = params.height;
            if (params instanceof PercentLayoutHelper.PercentLayoutParams) {
                PercentLayoutHelper.PercentLayoutInfo info = ((PercentLayoutHelper.PercentLayoutParams) params).getPercentLayoutInfo();
                if (info.widthPercent >= 0) {
                    params.width = Math.round(width * info.widthPercent);
                }
                if (info.heightPercent >= 0) {
                    params.height = Math.round(height * info.heightPercent);
                }
            }
        }
        // The library measures again a child that reports itself too small for its percent size,
        // and restores the sizes only after onLayout; this stub does neither.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes given in the layout stay, so the next measure starts from them again.
        for (int i = 0; i < count; i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            params.width = saved[i * 2];
            params.height = saved[i * 2 + 1];
        }
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            // Unlike the library, layout_widthPercent and layout_heightPercent in XML are not
            // read, so percents come only from code that sets the info's fields.
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
