package dk.dravavia.swanmobile.alarm;

import android.content.Context;
import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.AlarmService;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlarmPresenter {
    static final String TAG = "AlarmPresenter";

    Logger logger;

    /*
     * The Alarm to present.
     */
    Alarm alarm;

    /*
     * Service for alarm requests.
     */
    AlarmService alarmService;

    /*
     * View.
     */
    @Nullable AlarmView view;

    /*
     * Database of alarms, used to count them.
     */
    @Nullable AlarmDatabase alarmDatabase;

    /*
     * Alarm ID.
     */
    String alarmId;

    /*
     * Delay being shown.
     */
    float accumulatedDelay;

    /*
     * ScheduledFuture for stopping.
     */
    @Nullable ScheduledFuture<?> rejectTimeout;

    /*
     * ScheduledFuture for stopping.
     */
    @Nullable ScheduledFuture<?> acceptTimeout;

    /*
     * Builder for retrofit instances
     */
    final Retrofit.Builder retrofitBuilder;
    {
        // Retrofit callbacks run on this single background thread, not the Android main thread, so
        // callbacks must not touch UI widgets directly.
        retrofitBuilder = new Retrofit.Builder()
                .client(BasicAuthOkHttpClient.getClient())
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create());
    }

    /*
     * Executor for scheduled tasks.
     */
    final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Sets the view to the pending state when the alarm database holds more than one alarm.
     */
    public final void checkPendingState() {
        // Stays zero when no database is attached, so the view is never switched to pending in
        // that case.
        int activeAlarms = 0;

        if (alarmDatabase != null) {
            activeAlarms = AlarmDatabase.count();
        }

        // Pending only when another alarm besides this one is stored; a count of exactly one
        // leaves the state unchanged.
        if (activeAlarms > 1 && view != null) {
            view.setState(State.PENDING);
        }
    }

    /**
     * Does nothing while no view is attached, because the view doubles as the Context the history
     * database needs.
     */
    final void saveToHistory(Alarm alarm) {
        if(view == null) return;

        // The view is cast to Context, so every AlarmView implementation passed here must also be
        // a Context or this throws ClassCastException.
        final AlarmHistoryDatabase database = new AlarmHistoryDatabase(((Context) view).getApplicationContext());
        database.executor = Executors.newSingleThreadExecutor();
        database.saveAlarm(alarm);
    }
}
