/*
 * Feeds alarm_item rows from a SortedList of Alarm objects whose callback is built with this
 * adapter and the caller's comparator. Each row shows the alarm's name, its received date and an
 * icon picked from its state.
 */
package dk.dravavia.swanmobile.util.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.util.callback.SortedListCallback;
import dk.dravavia.swanmobile.util.ui.AlarmViewHolder;

import java.util.Comparator;
import java.util.List;

/**
 * {@link RecyclerView.Adapter RecyclerView.Adapter} implementation that serves as a sorted list of
 * {@link dk.dravavia.swanmobile.alarm.Alarm Alarm} instances to the RecyclerView.
 */
public class AlarmRecyclerAdapter extends RecyclerView.Adapter {

    public final SortedList<Alarm> alarms;

    public AlarmRecyclerAdapter(Comparator<Alarm> comparator) {
        super();
        // SortedList needs the element class to size its backing array; the callback gets this
        // adapter and the comparator.
        alarms = new SortedList<>(Alarm.class, new SortedListCallback(this, comparator));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_item, parent, false);
        return new AlarmViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlarmViewHolder alarmHolder = (AlarmViewHolder) holder;
        // Positions index the sorted order, not the order in which alarms were added.
        Alarm alarm = alarms.get(position);

        // Keeps the bound alarm on the holder so the row's own code can reach it later.
        alarmHolder.alarm = alarm;
        alarmHolder.nameTextView.setText(alarm.name);
        alarmHolder.alarmDateTimeTextView.setText(alarm.getReceivedDateString());

        Drawable d;
        // ACCEPTED and REJECTED have their own icons; every other state gets the expired icon.
        switch (alarm.state){
            case ACCEPTED:
                d = ContextCompat.getDrawable(alarmHolder.itemView.getContext(),
                        R.drawable.ic_alarm_accepted);
                break;
            case REJECTED:
                d = ContextCompat.getDrawable(alarmHolder.itemView.getContext(),
                        R.drawable.ic_alarm_rejected);
                break;
            default:
                d = ContextCompat.getDrawable(alarmHolder.itemView.getContext(),
                        R.drawable.ic_alarm_expired);
                break;
        }

        // Puts the icon to the left of the name; the nulls clear the top, right and bottom slots.
        alarmHolder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    public final void addAlarms(List<Alarm> alarmList) {
        // Each alarm lands at the position its sort order gives, not at the end of the list.
        alarms.addAll(alarmList);
    }

}
