/*
 * Holds one group member row: the phone text plus call and SMS icons. Tapping an icon opens the
 * dialer or the SMS composer for phoneNumber, which the adapter sets when binding. While
 * phoneNumber is null or empty, both taps do nothing.
 */
package dk.dravavia.swanmobile.util.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;

public class GroupMemberViewHolder extends RecyclerView.ViewHolder {
    public final TextView phoneTextView;

    public final ImageView callImageView;
    public final ImageView smsImageView;
    @Nullable public String phoneNumber;

    public GroupMemberViewHolder(View itemView) {
        super(itemView);

        phoneTextView = (TextView) itemView.findViewById(R.id.groupMemberPhoneTv);
        callImageView = (ImageView) itemView.findViewById(R.id.callIv);
        smsImageView = (ImageView) itemView.findViewById(R.id.smsIv);

        // Call intent:
        callImageView.setOnClickListener((view) -> {
            if (!TextUtils.isEmpty(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer with the number, so the user still has to
                // confirm the call.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                view.getContext().startActivity(intent);
            }
        });

        // Sms intent:
        smsImageView.setOnClickListener((view) -> {
            if (!TextUtils.isEmpty(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The smsto scheme with ACTION_SENDTO targets messaging apps and addresses the
                // message to this number.
                intent.setData(Uri.parse("smsto:" + phoneNumber));
                view.getContext().startActivity(intent);
            }
        });
    }
}
