/*
 * Lists groups in group_item rows, each showing the group id, an icon tinted green for member or
 * red for non-member, and a checkbox set to the membership. refresh replaces the whole list, and
 * refreshGroup redraws only the rows whose id matches. The shared listener is handed to each bound
 * holder.
 */
package dk.dravavia.swanmobile.util.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.group.Group;
import dk.dravavia.swanmobile.util.listener.GroupStateChangeListener;
import dk.dravavia.swanmobile.util.ui.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter RecyclerView.Adapter} implementation that serves a list of
 * {@link dk.dravavia.swanmobile.group.Group Group} instances to the RecyclerView while exposing
 * means to manipulate and update that list.
 */
public class GroupRecyclerAdapter extends RecyclerView.Adapter {


    /**
     * Callers change it only through refresh, which tells the RecyclerView about the change.
     */
    public final List<Group> groups = new ArrayList<>();

    /**
     * Left null, binding keeps whatever listener a holder already has.
     */
    @Nullable
    public GroupStateChangeListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        Group group = groups.get(position);
        groupViewHolder.group = group;

        groupViewHolder.nameTextView.setText(group.groupId);

        boolean isMember = group.isMember;

        // Fix icon
        int iconColor = ResourcesCompat.getColor(groupViewHolder.itemView.getResources(),
                isMember ? R.color.dark_green : R.color.dark_red, null);
        // Mutated so the tint does not spread to other rows sharing the same icon drawable.
        Drawable d = groupViewHolder.iconDrawable.mutate();
        d.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        // Update switch
        groupViewHolder.suppressListener = true;
        groupViewHolder.subscribedCheckBox.setChecked(isMember);
        groupViewHolder.suppressListener = false;

        if (listener != null)
            groupViewHolder.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Replaces the shown groups with {@code newGroups}.
     */
    public final void refresh(List<Group> newGroups) {
        // Clearing before adding means duplicates in newGroups are kept and nothing old survives;
        // notifyDataSetChanged then redraws every row.
        groups.clear();
        groups.addAll(newGroups);
        notifyDataSetChanged();
    }

    /**
     * Refresh the rows showing a specific group.
     *
     * @param group the {@link Group group} to refresh.
     */
    public final void refreshGroup(Group group) {
        // Every row whose groupId equals the given one is redrawn; with no match nothing is
        // notified. Example: ids [a, b, a] and group a notify positions 0 and 2.
        final int count = groups.size();
        for (int i = 0; i < count; i++)
            if (groups.get(i).groupId.equals(group.groupId))
                notifyItemChanged(i);
    }

}
