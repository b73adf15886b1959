/*
 * Shows each group member's number in a group_member row with call and SMS icons. When the number
 * is not empty the icons are tinted dark green. Both icons are hidden on the row whose number
 * equals ownPhone.
 */
package dk.dravavia.swanmobile.util.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.group.GroupMember;
import dk.dravavia.swanmobile.util.ui.GroupMemberViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter RecyclerView.Adapter} implementation that serves a list of
 * {@link GroupMember GroupMember} instances to the RecyclerView.
 */
public class GroupMemberRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Null matches no row, so every member then keeps its call and SMS icons.
     */
    @Nullable
    public String ownPhone;
    public final List<GroupMember> members = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member, parent,
                false);
        return new GroupMemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupMemberViewHolder memberViewHolder = (GroupMemberViewHolder) holder;

        // The number may be null or empty; both are still shown and stored, and only the tinting
        // below is skipped.
        String phoneNumber = members.get(position).memberNo;

        // Set even when empty, so a recycled row keeps no previous member's name and phone.
        memberViewHolder.phoneNumber = phoneNumber;
        memberViewHolder.phoneTextView.setText(phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Fix up icon
            int color = ContextCompat.getColor(memberViewHolder.itemView.getContext(),
                    R.color.dark_green);
            // Mutating first gives this row its own drawable state, so the filter does not change
            // other views that share the same icon.
            Drawable callIcon = memberViewHolder.callImageView.getDrawable().mutate();
            callIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            Drawable smsIcon = memberViewHolder.smsImageView.getDrawable().mutate();
            smsIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        // Call and SMS actions are hidden for the member matching ownPhone.
        if (phoneNumber != null && phoneNumber.equals(ownPhone)) {
            // Equality is exact string matching, so the same number written in another format
            // still shows the actions.
            memberViewHolder.callImageView.setVisibility(View.GONE);
            memberViewHolder.smsImageView.setVisibility(View.GONE);
        } else {
            // Restored on every bind because a recycled holder may have had them hidden for the
            // own number.
            memberViewHolder.callImageView.setVisibility(View.VISIBLE);
            memberViewHolder.smsImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

}
