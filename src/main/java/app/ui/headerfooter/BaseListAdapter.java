package app.ui.headerfooter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper base adapter class for wrapping displayable [items] , if you change [items] inside this class
 * you **SHOULD** call [notifyDataSetChanged] by yourself
 */
public abstract class BaseListAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List<M> getItems() {
        return items;
    }

    public M getItem(int position) {
        // A negative or out-of-range position returns null instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public List<M> items = new ArrayList<>();

    /**
     * Copies into the existing list. Null or empty input leaves it empty. Listeners are always
     * notified.
     */
    public void setItems(List<M> list) {
        items.clear();
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
