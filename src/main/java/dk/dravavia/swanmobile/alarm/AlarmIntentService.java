/*
 * Runs alarm intents one at a time on the IntentService worker thread. onCreate reads the server
 * address, phone number and volume from preferences, sets the alarm stream volume, and opens the
 * alarm and history databases and a Retrofit client. A new alarm is acknowledged to the server,
 * stored as PENDING and shown, and an acknowledgement-type alarm replaces stored alarms with its
 * id. After an alarm is processed, or on request, processNextAlarm archives expired alarms and
 * shows the first one still within its deadline.
 */
package dk.dravavia.swanmobile.alarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.UnsavedRevision;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.AlarmService;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.model.AlarmAck;

import java.util.Locale;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlarmIntentService extends IntentService {
    static final String TAG = "AlarmIntentService";

    Logger logger;

    private NotificationManager notificationManager;
    private AudioManager audioManager;
    private String baseUrl;
    private String phoneNumber;
    private Retrofit retrofit;

    private AlarmDatabase alarmDatabase;
    private AlarmHistoryDatabase historyDatabase;

    public AlarmIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        logger = new Logger(getApplicationContext());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String ipAddress = settings.getString(getString(R.string.pref_system_ip), "127.0.0.1");
        String port = settings.getString(getString(R.string.pref_port), "5000");
        boolean useSSL = settings.getBoolean(getString(R.string.pref_ssl_communication), true);

        baseUrl = String.format(Locale.ENGLISH, "%1$s://%2$s:%3$d/%4$s/", useSSL ? "https" : "http", ipAddress, Integer.parseInt(port), "api/v1");
        phoneNumber = settings.getString(getString(R.string.pref_own_phone), "");
        // Set alarm volume
        if (audioManager != null) {
            int maxStreamAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int alarmVolume = settings.getInt(getString(R.string.pref_volume), 100);
            // Scales the stored percentage to the stream's range and rounds up: a maximum of 7 at
            // 50 percent gives 3.5, so 4.
            alarmVolume = (int)Math.ceil((float) maxStreamAlarmVolume * alarmVolume / 100.0F);

            if (alarmVolume != audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) {
                // On Android N and later, the volume is left unchanged unless notification policy
                // access has been granted.
                boolean canSetVolume = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && !notificationManager.isNotificationPolicyAccessGranted());
                if (canSetVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
                }
            }
        }

        logger.logInfo(TAG, String.format("phoneNumber: %1$s baseUrl: %2$s", phoneNumber, baseUrl));

        alarmDatabase = new AlarmDatabase(getApplicationContext());

        historyDatabase = new AlarmHistoryDatabase(getApplicationContext());
        // Set before any history save, as processNextAlarm archives through it.
        historyDatabase.executor = Executors.newSingleThreadExecutor();
        logger.logInfo(TAG, "setup alarm and alarm history database");

        // Callbacks run on their own single thread, not the main thread, so the ack handlers below
        // log from that thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(BasicAuthOkHttpClient.getClient())
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "dk.dravavia.swanmobille.newalarm":
                Alarm newAlarm = intent.getParcelableExtra("active_alarm");

                if (newAlarm != null) {
                    int alarmId = newAlarm.alarmId;

                    // The ack is sent only when a phone number is configured, and it is queued
                    // without waiting, so storing and displaying go ahead whatever the server
                    // answers.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        logger.logInfo(TAG, "Sending alarm ack: " + alarmId);

                        AlarmService backend = retrofit.create(AlarmService.class);

                        backend.sendAlarmAck(phoneNumber, new AlarmAck(alarmId)).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public final void onResponse(Response<ResponseBody> result) {
                                if (result.raw().isSuccessful()) {
                                    logger.logInfo(TAG, "alarm ack successfull");
                                } else {
                                    logger.logInfo(TAG, "alarm ack unsuccessfull");
                                }
                            }

                            @Override
                            public final void onFailure(Throwable cause) {
                                logger.logError(TAG, "alarm " + cause.getMessage());
                            }
                        });
                    }

                    // Save alarm to database
                    Alarm.Builder alarmBuilder = new Alarm.Builder().copyFrom(newAlarm);
                    // Stored and shown alarms always carry PENDING, whatever state arrived; since
                    // equals compares state, the rebuilt alarm is not equal to the received one
                    // unless that was already PENDING.
                    alarmBuilder.state = State.PENDING;
                    newAlarm = alarmBuilder.build();

                    if (newAlarm.type == Type.ACKNOWLEDGEMENT) {
                        logger.logInfo(TAG, "New alarm ack received");
                        // Clears every stored alarm with this alarm id before the acknowledgement
                        // itself is stored.
                        alarmDatabase.removeAlarmsById(alarmId);
                        persistPendingAlarm(newAlarm);
                        // Display the alarm
                        logger.logInfo(TAG, "Displaying alarm ack");
                        Intent activity = new Intent(this, AlarmActivity.class);
                        activity.putExtra("active_alarm", newAlarm);
                        activity.setAction("dk.dravavia.swanmobile.alarm_ack");
                        activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(activity);
                    } else {
                        logger.logInfo(TAG, "New alarm received: " + newAlarm.alarmId);
                        persistPendingAlarm(newAlarm);
                        displayNewAlarm(newAlarm);
                    }
                }
                break;
            case "dk.dravavia.swanmobille.processed_alarm":
                Alarm processedAlarm = intent.getParcelableExtra("alarm_processed");
                // Removing by document id then moves straight on to the next stored alarm.
                logger.logInfo(TAG, "Alarm processed: " + processedAlarm.documentId);
                alarmDatabase.removeAlarm(processedAlarm.documentId);

                processNextAlarm();
                break;
            case "dk.dravavia.swanmobille.next_alarm":
                processNextAlarm();
                break;
        }
    }

    private void displayNewAlarm(Alarm alarm) {
        logger.logInfo(TAG, "Displaying new alarm");
        Intent activity = new Intent(this, AlarmActivity.class);
        activity.putExtra("active_alarm", alarm);
        activity.setAction("dk.dravavia.swanmobille.newalarm");
        activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activity);
    }

    private void processNextAlarm() {
        // Stops at the first alarm still within its deadline or when the database is empty; each
        // expired alarm must be removed, or getFirstAlarm would return it again and the loop would
        // not end.
        do {
            Alarm nextAlarm = alarmDatabase.getFirstAlarm();
            if (nextAlarm != null) {
                // Example: received at time t with a timeout of 60 s and checked at t+65 s, the
                // difference is -5000 ms, so the alarm counts as expired.
                boolean alarmIsExpired = nextAlarm.getDeadlineMillis() - System.currentTimeMillis() < 0;

                if (!alarmIsExpired) {
                    logger.logInfo(TAG, "ProcessNext: new alarm: " + nextAlarm.alarmId);
                    displayNewAlarm(nextAlarm);
                    return;
                }
                logger.logInfo(TAG, "ProcessNext: alarm expired: " + nextAlarm.alarmId);

                logger.logInfo(TAG, "Archiving expired alarm: " + nextAlarm.alarmId);
                Alarm.Builder alarmBuilder = new Alarm.Builder().copyFrom(nextAlarm);
                alarmBuilder.state = State.EXPIRED;

                // Archived in the history database as EXPIRED before removal from the active
                // alarms.
                historyDatabase.saveAlarm(alarmBuilder.build());
                alarmDatabase.removeAlarm(nextAlarm.documentId);
            } else {
                break;
            }
        } while (true);
    }

    private void persistPendingAlarm(Alarm newAlarm) {
        logger.logInfo(TAG, "Persisting pending alarm: " + newAlarm.alarmId);
        try {
            // Saves toMap as a new revision of the document named by documentId; a
            // CouchbaseLiteException is logged, not rethrown, so the caller still goes on to
            // display the alarm.
            UnsavedRevision revision = AlarmDatabase.database.getDocument(newAlarm.documentId).createRevision();
            revision.setProperties(newAlarm.toMap());
            revision.save();
        } catch (CouchbaseLiteException e) {
            alarmDatabase.logger.logErrorWithCause(AlarmDatabase.TAG, "Save pending alarm fail", e);
        }
    }
}
