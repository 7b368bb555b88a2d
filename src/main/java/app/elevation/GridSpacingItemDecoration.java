/*
 * Gives grid items negative offsets, which pull items in a row toward each other and each item up
 * toward the one above; rows holding a single item get no side offsets. Adapter positions below
 * headerCount count as headers and get zero offsets on every side. Span index and size come from
 * the layout manager's SpanSizeLookup.
 */
package app.elevation;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public GridLayoutManager layoutManager;
    public int spacing;
    public int spanCount;
    public int headerCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position >= 0) {

            int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, this.spanCount);
            int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);
            // This is the number of items per row at this span size: spanCount 4 with spanSize 2
            // gives 2, and spanSize 4 gives 1.
            int row = this.spanCount / spanSize;
            int column = row > 1 && spanIndex != 0 ? spanIndex / spanSize : 0;
            // With spanCount 4, spanSize 2 and spacing 16 this is -2*16/4/2 = -4, so column 0 gets
            // right -4 and column 1 gets left -4.
            int horizontalSpacing = -spanSize * this.spacing / this.spanCount / row;
            if (row > 1 && row % 2 == 1) {
                horizontalSpacing -= (this.spanCount - spanSize * row) * this.spacing / this.spanCount / row;
            }

            if (row > 1) {
                if (column == 0) {
                    outRect.right = horizontalSpacing;
                } else if (column == row - 1) {
                    outRect.left = horizontalSpacing;
                } else {
                    outRect.right = horizontalSpacing;
                    outRect.left = horizontalSpacing;
                }
            }

            // The first item moves up by the full spacing and every later one by half, so spacing
            // 16 gives -16 and then -8.
            int topSpacing = -this.spacing / (position > 0 ? 2 : 1);
            outRect.top = topSpacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }

    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount, GridLayoutManager layoutManager) {
        super();
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.headerCount = headerCount;
        this.layoutManager = layoutManager;
    }
}
