/*
 * Holds the name and date/time views for one alarm row, and opens AlarmInfoActivity for that row's
 * alarm when the row is tapped. The adapter assigns the public alarm field when binding. The click
 * listener reads the field at click time, so it sends whichever alarm is bound at that moment.
 */
package dk.dravavia.swanmobile.util.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.info.AlarmInfoActivity;

public class AlarmViewHolder extends RecyclerView.ViewHolder {
    public Alarm alarm;
    public final TextView nameTextView;
    public final TextView alarmDateTimeTextView;

    public AlarmViewHolder(View itemView) {
        super(itemView);

        // Create an intent to show details about the alarm when clicked:
        itemView.setOnClickListener((view) -> {
            Context context = view.getContext();
            Intent i = new Intent(context, AlarmInfoActivity.class);
            i.putExtra("archived_alarm", alarm);
            context.startActivity(i);
        });

        nameTextView = (TextView) itemView.findViewById(R.id.nameTv);
        alarmDateTimeTextView = (TextView) itemView.findViewById(R.id.alarmDateTimeTv);
    }
}
