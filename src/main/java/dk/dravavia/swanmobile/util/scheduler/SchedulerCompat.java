/*
 * Wraps a Context to start and stop a repeating wake-up broadcast to a given receiver class,
 * roughly every half hour on the elapsed-realtime clock. schedule and cancelSchedule build
 * identical PendingIntents (request code 0, explicit intent for the class, no flags). Because they
 * match, cancel finds and removes the alarm that schedule set.
 */
package dk.dravavia.swanmobile.util.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;

public class SchedulerCompat extends ContextWrapper {
    private AlarmManager alarmManager;

    public SchedulerCompat(Context base) {
        super(base);
        alarmManager = (AlarmManager) base.getSystemService(Context.ALARM_SERVICE);
    }

    public final void schedule(Class<?> cls) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, new Intent(this, cls),0);

        // Inexact, so the system may shift or batch firings. The first one is due about thirty
        // minutes after the call, not immediately.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    public final void cancelSchedule(Class<?> cls) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, new Intent(this, cls),0);

        alarmManager.cancel(pendingIntent);
    }
}
