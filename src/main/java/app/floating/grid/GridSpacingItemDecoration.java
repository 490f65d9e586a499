/*
 * Adds RecyclerView item offsets for a grid with spanCount columns. itemSpacing is spread
 * horizontally so the columns get about equal widths, and spacing is applied vertically between
 * rows.
 */
package app.floating.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing,itemSpacing,spanCount;
    public boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, int itemSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.itemSpacing = itemSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With edges, spanCount 3 and itemSpacing 30 give columns 0, 1 and 2 left/right offsets of
        // 30/10, 20/20 and 10/30, so outer edges and inner gaps are all 30; every item also gets
        // spacing below it.
        if (includeEdge) {
            outRect.left = itemSpacing - column * itemSpacing / spanCount;
            outRect.right = (column + 1) * itemSpacing / spanCount;
            outRect.bottom = spacing;
        } else {
            // Without edges, the same values give 0/20, 10/10 and 20/0, so only the gaps between
            // columns are 30; rows after the first get spacing above them.
            outRect.left = column * itemSpacing / spanCount;
            outRect.right = itemSpacing - (column + 1) * itemSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
