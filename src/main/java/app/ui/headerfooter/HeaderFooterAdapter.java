/*
 * Wraps another RecyclerView adapter and places header views before its items and footer views
 * after them. Each outer position maps to a header, a wrapped item or a footer. Views are kept in
 * sparse arrays whose keys double as view types, so getItemViewType hands out a key and
 * onCreateViewHolder finds the view again by that key.
 */
package app.ui.headerfooter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.collection.SparseArrayCompat;

/**
 * 支持Header/Footer的Adapter
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final RecyclerView.Adapter wrappedAdapter;
    /**
     * Keys are view types and must not clash with the wrapped adapter's types, since
     * onCreateViewHolder checks these arrays first.
     */
    public final SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    public final SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Example: with two headers, outer position 3 maps to wrapped position 1.
     */
    public final int toWrappedPosition(int position) {
        return position - this.getHeaderCount();
    }

    /**
     * Example: with 2 headers and 5 items, positions 7 and up are footers.
     */
    public final boolean isFooterPosition(int position) {
        return position >= this.getHeaderCount() + this.getWrappedCount();
    }

    public final boolean isHeaderPosition(int position) {
        return position < this.getHeaderCount();
    }

    public final boolean isHeaderOrFooterPosition(int position) {
        return this.isHeaderPosition(position) || this.isFooterPosition(position);
    }

    public final int getWrappedCount() {
        return this.wrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return this.headerViews.size();
    }

    public int getFooterCount() {
        return this.footerViews.size();
    }

    /**
     * Keys start at 2048 and rise by one per header (2048, 2049, ...), so key order matches
     * insertion order, which keyAt in getItemViewType relies on.
     */
    public void addHeaderView(View headerView) {
        this.headerViews.put(this.headerViews.size() + 2048, headerView);
    }

    @Override
    public int getItemCount() {
        return this.getHeaderCount() + this.getFooterCount() + this.getWrappedCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.isHeaderPosition(position)) {
            return this.headerViews.keyAt(position);
        } else if (this.isFooterPosition(position)) {
            // The footer index is the position minus all headers and wrapped items.
            return this.footerViews.keyAt(position - this.getHeaderCount() - this.getWrappedCount());
        } else {
            return this.wrappedAdapter.getItemViewType(this.toWrappedPosition(position));
        }
    }

    /**
     * Lets the wrapped adapter react first. For a GridLayoutManager it then installs a lookup that
     * gives header and footer rows the full span count and defers other positions to the previous
     * lookup, or 1 when there was none.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (HeaderFooterAdapter.this.isHeaderOrFooterPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                    }
                }
            });
        }
    }

    /**
     * Header and footer holders wrap ready-made views, so only wrapped positions are bound, after
     * shifting by the header count.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!this.isHeaderOrFooterPosition(position)) {
            this.wrappedAdapter.onBindViewHolder(holder, this.toWrappedPosition(position));
        }
    }

    /**
     * A matching header key, then footer key, yields a plain holder around the stored view; other
     * types go to the wrapped adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.headerViews.get(viewType);
        if (view != null) {
            return new RecyclerView.ViewHolder(view) {
            };
        } else {
            view = this.footerViews.get(viewType);
            return view != null ? new RecyclerView.ViewHolder(view) {
            } : this.wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Staggered grids have no span lookup, so header and footer items are made full-span through
     * their layout params on attach.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.wrappedAdapter.onViewAttachedToWindow(holder);
        if (this.isHeaderOrFooterPosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }

    }

}
