/*
 * Binds one group row. Tapping the name opens GroupDetailActivity with the bound group. Toggling
 * the checkbox writes the new membership into the group and reports the group to the optional
 * listener. Calling setChecked while binding also fires the checked-change callback, so
 * suppressListener must be true around such updates, or binding alone would change membership and
 * notify the listener.
 */
package dk.dravavia.swanmobile.util.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.group.Group;
import dk.dravavia.swanmobile.groupdetail.GroupDetailActivity;
import dk.dravavia.swanmobile.util.listener.GroupStateChangeListener;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Must be assigned before the row can be tapped or toggled, since both listeners use it.
     */
    public Group group;
    /**
     * Set to true to ignore change listener events.
     */
    public boolean suppressListener;

    public final TextView nameTextView;
    public final CheckBox subscribedCheckBox;
    public final Drawable iconDrawable;
    @Nullable public GroupStateChangeListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);

        nameTextView = (TextView) itemView.findViewById(R.id.groupNameTv);
        nameTextView.setOnClickListener((view) -> {
            Context context = view.getContext();
            Intent groupDetailIntent = new Intent(context, GroupDetailActivity.class);
            groupDetailIntent.putExtra("group", group);
            context.startActivity(groupDetailIntent);
        });

        subscribedCheckBox = (CheckBox) itemView.findViewById(R.id.groupSubscribtionCb);
        subscribedCheckBox.setOnCheckedChangeListener((compoundButton, isSubscribed) -> {
            if (!suppressListener){
                // Update membership value:
                group.isMember = isSubscribed;

                // Notify listeners about the subscribe change:
                if (listener != null) {
                    listener.onGroupStateChanged(group);
                }
            }
        });

        // Tint the group icon gray:
        iconDrawable = nameTextView.getCompoundDrawables()[0];
        // Index 0 is the left compound drawable, so the name view's layout must define one.
        // SRC_ATOP keeps the icon's shape and paints it gray.
        iconDrawable.setColorFilter(ResourcesCompat.getColor(itemView.getResources(), android.R.color.darker_gray, null), PorterDuff.Mode.SRC_ATOP);
    }
}
