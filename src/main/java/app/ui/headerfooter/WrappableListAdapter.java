/*
 * List adapter that keeps its items in a list and can lazily build a HeaderFooterAdapter around
 * itself when headers are needed. Once that wrapper exists, item changes notify the wrapper
 * instead of this adapter.
 */
package app.ui.headerfooter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可支持Header/Footer绑定的基类Adapter
 */
public abstract class WrappableListAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public HeaderFooterAdapter headerAdapter;

    public List<M> items = new ArrayList<>();

    /**
     * Replaces the contents; null or empty input leaves the list empty.
     */
    public void setItems(List<M> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyItemsChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addHeaderView(View child) {
        this.getHeaderAdapter().addHeaderView(child);
    }


    public void clearItems() {
        items.clear();
        notifyItemsChanged();
    }

    /**
     * Built on first use and reused afterwards; the wrapper takes this adapter as the one it
     * wraps.
     */
    public HeaderFooterAdapter getHeaderAdapter() {
        if (headerAdapter == null) {
            synchronized (this) {
                if (headerAdapter == null) {
                    headerAdapter = new HeaderFooterAdapter(this);
                }
            }
        }
        return headerAdapter;
    }

    /**
     * HeaderFooterAdapter registers no observer on its wrapped adapter, so once it exists it must
     * be the one notified.
     */
    public final void notifyItemsChanged() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        } else {
            this.notifyDataSetChanged();
        }
    }

    public M getItem(int position) {
        if (items != null && position >= 0 && items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return items == null || items.size() <= 0;
    }

}
