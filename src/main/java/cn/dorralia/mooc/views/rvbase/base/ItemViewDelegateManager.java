package cn.dorralia.mooc.views.rvbase.base;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

/**
 * Keeps the delegates of a MultiItemTypeAdapter by view type. Types are tried in ascending key
 * order, so the delegate under the lowest key that accepts an item gets it.
 */
public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * Adds under the next free key, counting up from the number of delegates held.
     */
    public ItemViewDelegateManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate) {
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public ItemViewDelegateManager<T> addDelegate(int viewType, @NonNull AdapterDelegate<T> delegate) {
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("An AdapterDelegate is already registered for the viewType = "
                    + viewType + ". Already registered AdapterDelegate is " + delegates.get(viewType));
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(@NonNull T item, int position) {
        int count = delegates.size();
        for (int i = 0; i < count; i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No AdapterDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Binds through the delegate that created the holder, found by the holder's view type.
     */
    public void convert(@NonNull ViewHolder holder, T item, int position) {
        AdapterDelegate<T> delegate = delegates.get(holder.getItemViewType());
        if (delegate == null) {
            throw new IllegalArgumentException("No AdapterDelegate added for ViewType " + holder.getItemViewType());
        }
        delegate.convert(holder, item, position);
    }

    public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        AdapterDelegate<T> delegate = delegates.get(holder.getItemViewType());
        return delegate != null && delegate.onFailedToRecycleView(holder);
    }

    public AdapterDelegate<T> getDelegateForViewType(int viewType) {
        return delegates.get(viewType);
    }
}
