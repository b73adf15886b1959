/*
 * Connects a SortedList to a RecyclerView adapter. The supplied comparator decides the sort order.
 * Each insert, remove, move or change that the SortedList reports is passed on as the matching
 * notifyItem call, so only the affected rows are rebound or animated. Item identity uses reference
 * comparison, while content sameness uses equals.
 */
package dk.dravavia.swanmobile.util.callback;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

import dk.dravavia.swanmobile.util.ui.AlarmViewHolder;

import java.util.Comparator;

/**
 * A SortedList callback bound to a {@link android.support.v7.widget.RecyclerView.Adapter}.
 * The callback method for comparing two entries of a SortedList allows easy implementation
 * of a custom sorting functionality.
 */
public class SortedListCallback<T> extends SortedList.Callback<T> {
    private final RecyclerView.Adapter<AlarmViewHolder> adapter;
    private final Comparator<T> comparator;

    public SortedListCallback(RecyclerView.Adapter<AlarmViewHolder> adapter, Comparator<T> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;
    }

    @Override
    public int compare(T o1, T o2) {
        return comparator.compare(o1, o2);
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
        adapter.notifyItemRangeChanged(position, count);
    }

    @Override
    public boolean areItemsTheSame(T item1, T item2) {
        // Reference comparison, so an equal but separate instance counts as a different item, not
        // as an update of the existing one.
        return item1 == item2;
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        // SortedList asks this only for items already judged the same; false leads to onChanged,
        // which rebinds that row.
        return oldItem.equals(newItem);
    }
}
