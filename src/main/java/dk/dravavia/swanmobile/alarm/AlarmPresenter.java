package dk.dravavia.swanmobile.alarm;

import android.content.Context;
import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.AlarmService;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.model.Response;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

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
     * Own phone number, the client uid the responses are sent under.
     */
    String ownNumber;

    /*
     * Volume being played, raised step by step.
     */
    float volume;

    /*
     * ScheduledFuture for stopping.
     */
    @Nullable ScheduledFuture<?> volumeRamp;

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

    public final void setView(@Nullable AlarmView view) {
        this.view = view;
    }

    public final void setAlarmDatabase(@Nullable AlarmDatabase alarmDatabase) {
        this.alarmDatabase = alarmDatabase;
    }

    public final void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Builds the alarm service for the given base url.
     */
    public final void setServiceInformation(String baseUrl) {
        alarmService = retrofitBuilder.baseUrl(baseUrl).build().create(AlarmService.class);
    }

    public final void setOwnNumber(String ownNumber) {
        this.ownNumber = ownNumber;
    }

    /**
     * Keeps the alarm and shows its fields. An acknowledgement is shown at once; any other alarm
     * gets accept and reject buttons, or accept only for fire and assault.
     */
    public final void processAlarm(Alarm alarm) {
        this.alarm = alarm;
        view.showType(alarm.type);
        view.showName(alarm.name);
        view.showAddress(alarm.address);
        view.showPhone(alarm.telephone);
        view.showDate(alarm.getReceivedDateString());
        view.showInformation(alarm.info);
        if (alarm.type == Type.ACKNOWLEDGEMENT) {
            view.showAlarm(alarm);
        } else {
            view.showResponseButtons(alarm.type != Type.FIRE && alarm.type != Type.ASSAULT);
            checkPendingState();
        }
    }

    /**
     * Another alarm was queued while this one is shown.
     */
    public final void onNewAlarm(Alarm alarm) {
        checkPendingState();
    }

    /**
     * Shows the presented alarm when the acknowledgement is for it; any other ack stays queued.
     */
    public final void onAlarmSent(Alarm ack) {
        if (ack.alarmId == alarm.alarmId) {
            view.showAlarm(alarm);
        }
    }

    /**
     * Offers the call option when the alarm has a valid telephone number.
     */
    public final void showMessage() {
        if (alarm.hasValidTelephone()) {
            view.showMessage(alarm.telephone);
        }
    }

    /**
     * Stops both timers and sends the response, ACCEPTED or REJECTED.
     */
    public final void accept(boolean accepted) {
        stopTimeoutTimer();
        stopVolumeRamp();
        final State state = accepted ? State.ACCEPTED : State.REJECTED;
        alarmService.sendResponse(ownNumber, new Response(alarm.alarmId, state.name()))
                .enqueue(accepted ? new AcceptCallback(this) : new RejectCallback(this));
    }

    /**
     * Expires the alarm at its deadline; starting again replaces the earlier timer.
     */
    public final void startTimeoutTimer() {
        stopTimeoutTimer();
        acceptTimeout = scheduler.schedule(new ExpiredAlarmRunnable(this),
                alarm.getDeadlineMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public final void stopTimeoutTimer() {
        if (acceptTimeout != null) {
            acceptTimeout.cancel(false);
        }
    }

    /**
     * Adds the step to the played volume every second, starting now.
     */
    public final void startVolumeRamp(float step) {
        volumeRamp = scheduler.scheduleAtFixedRate(new ProgressRunnable(this, step), 0, 1, TimeUnit.SECONDS);
    }

    public final void stopVolumeRamp() {
        if (volumeRamp != null) {
            volumeRamp.cancel(false);
        }
    }

    public final void dispose() {
        scheduler.shutdown();
    }

    /**
     * Sets the view to the pending state when the alarm database holds more than one alarm.
     */
    public final void checkPendingState() {
        // Stays zero when no database is attached, so the view is never switched to pending in
        // that case.
        int activeAlarms = 0;

        if (alarmDatabase != null) {
            activeAlarms = AlarmDatabase.getAlarmCount();
        }

        // Pending only when another alarm besides this one is stored; a count of exactly one
        // leaves the state unchanged.
        if (activeAlarms > 1 && view != null) {
            view.showState(State.PENDING);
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
