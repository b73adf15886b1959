/*
 * Shows one incoming alarm full-screen, even over the lock screen, and runs its sound, vibration
 * and response buttons. onCreate wires an AlarmPresenter to this activity, a database, a logger
 * and the server URL, then hands it the alarm from the launching intent. The presenter calls back
 * through the AlarmView methods, and this class turns each callback into view changes posted to
 * the main thread. Accepting, rejecting, expiring or failing all end by telling AlarmIntentService
 * the outcome and finishing the activity.
 */
package dk.dravavia.swanmobile.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.compat.MediaCompat;
import dk.dravavia.swanmobile.compat.VibratorCompat;
import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.setting.Settings;
import dk.dravavia.swanmobile.util.activity.InfoActivity;

import java.io.IOException;
import java.util.Locale;

/**
 * Acts as the AlarmView for its presenter, which holds the alarm logic while this class owns the
 * views, the MediaPlayer and the Vibrator.
 */
public class AlarmActivity extends AppCompatActivity implements AlarmView {

    private static final String TAG = "AlarmActivity";

    TextView typeView;
    TextView nameView;
    TextView addressView;
    TextView phoneView;
    TextView dateView;
    TextView informationView;
    ViewGroup rootView;
    LinearLayout pendingAlarmLayout;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    private SharedPreferences preferences;
    /**
     * Read once in onCreate, so a changed sound preference only takes effect when the activity is
     * created again; startPlayback checks it before any sound.
     */
    private boolean soundEnabled;
    /**
     * Bound to the main looper so view updates run on the UI thread even when a presenter callback
     * arrives from another thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final AlarmPresenter presenter = new AlarmPresenter();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Lets the alarm appear over the lock screen and wakes the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // One player is reused for the looping alarm and the short accept and reject sounds, so
        // each use resets it first.
        mediaPlayer = new MediaPlayer();
        rootView = (LinearLayout) findViewById(R.id.rootView);
        pendingAlarmLayout = (LinearLayout) findViewById(R.id.pendingAlarmLl);
        typeView = (TextView) findViewById(R.id.typeTv);
        nameView = (TextView) findViewById(R.id.nameTv);
        addressView = (TextView) findViewById(R.id.addressTv);
        phoneView = (TextView) findViewById(R.id.phoneTv);
        dateView = (TextView) findViewById(R.id.dateTv);
        informationView = (TextView) findViewById(R.id.informationTv);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = preferences.getBoolean(getString(R.string.pref_alarm_sound), true);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        presenter.setView(this);
        presenter.setAlarmDatabase(new AlarmDatabase(getApplicationContext()));
        presenter.setLogger(new Logger(getApplicationContext()));
        String ip = preferences.getString(getString(R.string.pref_system_ip), "127.0.0.1");
        boolean useSsl = preferences.getBoolean(getString(R.string.pref_ssl_communication), true);
        String baseApi = String.format(Locale.ENGLISH, "%1$s://%2$s:%3$d/%4$s/", useSsl ? "https" : "http", ip, 5000, "api/v1");
        presenter.setServiceInformation(baseApi);

        String ownNumber = preferences.getString(getString(R.string.pref_own_phone), "");
        presenter.setOwnNumber(ownNumber);

        // Display the alarm passed with the intent
        Alarm incomingAlarm = getIntent().getParcelableExtra("active_alarm");
        // Acknowledgements are still passed to the presenter but start no sound or vibration;
        // vibration also needs the vibrate preference, which defaults to on.
        if (incomingAlarm != null) {
            presenter.processAlarm(incomingAlarm);
            if (incomingAlarm.type != Type.ACKNOWLEDGEMENT) {
                startAlarm(incomingAlarm.type);
                if (preferences.getBoolean(getString(R.string.pref_vibrate), true)) {
                    VibratorCompat.vibrateWaveform(vibrator, Settings.vibrationPattern);
                }
            }
        }
    }

    /**
     * The presenter's timeout timer restarts on every resume; onDestroy stops it.
     */
    @Override protected void onResume() {
        super.onResume();
        presenter.startTimeoutTimer();
    }

    /**
     * Frees the player and stops vibration, then stops the timer, disposes the presenter and
     * detaches this view before the superclass teardown.
     */
    @Override protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        presenter.stopTimeoutTimer();
        presenter.dispose();
        presenter.setView(null);
        super.onDestroy();
    }

    /**
     * Handles alarms that arrive while this activity already exists. A null action, an unknown
     * action or a missing alarm extra is ignored.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        if (action == null) return;
        Alarm alarm = intent.getParcelableExtra("active_alarm");
        switch (action) {
            case "dk.dravavia.swanmobile.alarm_ack":
                if (alarm != null) {
                    presenter.onAlarmSent(alarm);
                }
                break;
            case "dk.dravavia.swanmobille.newalarm":
                if (alarm != null) {
                    presenter.onNewAlarm(alarm);
                }
                break;
        }
    }

    /**
     * Builds the looping alarm sound for a type. The boolean passed to MediaCompat is true for
     * types whose code is at least that of ASSAULT.
     */
    private void startAlarm(Type alarmType) {
        mediaPlayer.reset();
        MediaCompat.applyAudioAttributes(mediaPlayer, alarmType.code >= Type.ASSAULT.code);
        try {
            AssetFileDescriptor resourceFd;
            switch (alarmType) {
                // Fire and assault use the louder sound and start no volume ramp.
                case FIRE:
                case ASSAULT:
                    resourceFd = getResources().openRawResourceFd(R.raw.high_alarm);
                    break;
                default:
                    // The volume preference defaults to 100. Traced for that default: 100 / 100 =
                    // 1.0, ceil gives 1, 1 / 5 = 0.2, and 0.2 goes to the presenter's volume
                    // ramp.
                    int volumePreference = preferences.getInt(getString(R.string.pref_volume), 100);
                    float percentage = (float) volumePreference / 100.0f;
                    int roundedPercentage = (int) Math.ceil(percentage);
                    float step = (float) roundedPercentage / 5.0f;
                    presenter.startVolumeRamp(step);
                    resourceFd = getResources().openRawResourceFd(R.raw.alarm);
                    break;
            }

            mediaPlayer.setDataSource(resourceFd.getFileDescriptor(), resourceFd.getStartOffset(),
                    resourceFd.getLength());
            resourceFd.close();
            // Looping keeps the alarm sounding until a button handler calls stop.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IOException ignored) { }
        // Runs even if preparing failed, because the IOException above is swallowed.
        startPlayback();
    }

    private void startPlayback() {
        if (soundEnabled) {
            mediaPlayer.start();
        }
    }

    /**
     * Only PENDING changes anything: it reveals the pending-alarm layout, and it never hides it
     * again.
     */
    @Override public final void showState(State state) {
        handler.post(() -> {
            if (state == State.PENDING) {
                pendingAlarmLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the title text and the left-hand icon. Only fire and assault have their own icon, and
     * any other type falls back to the generic call text.
     */
    @Override public final void showType(Type type) {
        handler.post(() -> {
            switch (type) {
                case FIRE:
                    typeView.setText(R.string.fire);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fire, 0, 0, 0);
                    break;
                case ASSAULT:
                    typeView.setText(R.string.assault);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_assault, 0, 0, 0);
                    break;
                case ASSISTANCE:
                    typeView.setText(R.string.assistance_call);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case INFO_TECHNICAL:
                    typeView.setText(R.string.info);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case ACKNOWLEDGEMENT:
                    typeView.setText(R.string.alarm_acknowledged);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case PRESENCE:
                    typeView.setText(R.string.presence);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                default:
                    typeView.setText(R.string.call);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
            }
        });
    }

    @Override public final void showName(String name) {
        handler.post(() -> nameView.setText(name));
    }

    @Override public final void showAddress(String address) {
        handler.post(() -> addressView.setText(address));
    }

    @Override public final void showPhone(String phone) {
        handler.post(() -> phoneView.setText(phone));
    }

    @Override public final void onServerError() {
        handler.post(() -> Snackbar.make(rootView, R.string.server_error, Snackbar.LENGTH_SHORT).show());
    }

    @Override public final void showDate(String receivedValue) {
        handler.post(() -> dateView.setText(receivedValue));
    }

    @Override public final void showInformation(String alarmInfo) {
        handler.post(() -> informationView.setText(alarmInfo));
    }

    @Override public final void onFailure() {
        handler.post(() -> Snackbar.make(rootView, R.string.network_error, Snackbar.LENGTH_SHORT).show());
    }

    /**
     * Plays the accept sound and asks the presenter for the follow-up message. The finally block
     * always reports the alarm as processed, even when the sound fails. The activity stays open
     * only when the alarm is not an acknowledgement and has a valid telephone number, so the call
     * option from showMessage can be used.
     */
    @Override public final void showAlarm(Alarm alarm) {
        try {
            prepareRawSound(R.raw.accept);
            startPlayback();
            presenter.showMessage();
        } catch (IOException ignored) {
        } finally {
            notifyAlarmProcessed(alarm);
            if (alarm.type == Type.ACKNOWLEDGEMENT || !alarm.hasValidTelephone()) {
                handler.post(this::finish);
            }
        }
    }

    /**
     * Plays the reject sound, reports the alarm as processed and closes, whether or not the sound
     * could be loaded.
     */
    @Override public final void showAccepted(Alarm alarm) {
        try {
            prepareRawSound(R.raw.reject);
            startPlayback();
        } catch (IOException ignored) {
        } finally {
            notifyAlarmProcessed(alarm);
            handler.post(this::finish);
        }
    }

    @Override public final void showExpired(Alarm alarm) {
        notifyAlarmProcessed(alarm);
        handler.post(this::finish);
    }


    /**
     * Unlike the other outcomes, the processed notice is sent from the posted task, right before
     * finishing.
     */
    @Override public final void showRejected(Alarm alarm) {
        handler.post(() -> {
            notifyAlarmProcessed(alarm);
            finish();
        });
    }

    /**
     * Asks AlarmIntentService for the next alarm, clears the start flag and closes, without
     * reporting this alarm as processed.
     */
    @Override public final void showFailure() {
        Intent intent = new Intent(this, AlarmIntentService.class);
        intent.setAction("dk.dravavia.swanmobille.next_alarm");
        startService(intent);
        SwanMobileActivity.setShouldStartAlarmService(false);
        handler.post(this::finish);
    }

    /**
     * The flag chooses the response layout: the multi view adds a reject button, the single view
     * has only accept. The chosen view is added to responseFl without removing any earlier views.
     */
    @Override public final void showResponseButtons(boolean rejectable) {
        handler.post(() -> {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.responseFl);
            int layout = rejectable ? R.layout.multi_response_view : R.layout.single_response_view;
            View view = getLayoutInflater().inflate(layout, frameLayout, false);
            frameLayout.addView(view);
            // Accepting silences the sound and vibration before telling the presenter.
            findViewById(R.id.acceptBtn).setOnClickListener(n -> {
                mediaPlayer.stop();
                vibrator.cancel();
                presenter.accept(true);
            });
            if (rejectable) {
                // Rejecting first asks for confirmation in InfoActivity; the result arrives in
                // onActivityResult under request code 101.
                findViewById(R.id.rejectBtn).setOnClickListener(n -> {
                    mediaPlayer.stop();
                    vibrator.cancel();
                    Intent intent = new Intent(this, InfoActivity.class);
                    intent.putExtra("info_message", getString(R.string.confirm_rejection));
                    startActivityForResult(intent, 101);
                });
            }
        });
    }

    /**
     * Sends the finished alarm to AlarmIntentService and clears the start flag, so every outcome
     * reports it the same way.
     */
    final void notifyAlarmProcessed(Alarm alarm) {
        Intent intent = new Intent(this, AlarmIntentService.class);
        intent.putExtra("alarm_processed", alarm);
        intent.setAction("dk.dravavia.swanmobille.processed_alarm");
        startService(intent);
        SwanMobileActivity.setShouldStartAlarmService(false);
    }

    /**
     * Applies the same volume to both channels. At 1 or more the presenter's volume ramp stops,
     * so the volume stays where it is.
     */
    @Override public final void showVolume(float volume) {
        if (volume >= 1) {
            presenter.stopVolumeRamp();
        }
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Replaces the response area with a two-button layout. Call opens the dialer for the given
     * number, sets the start flag and closes. Close goes through showFailure to request the next
     * alarm.
     */
    @Override public final void showMessage(String number) {
        handler.post(() -> {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.responseFl);
            View view = getLayoutInflater().inflate(R.layout.multi_response_view, frameLayout, false);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            Button acceptButton = (Button) findViewById(R.id.acceptBtn);
            acceptButton.setText(R.string.call);
            acceptButton.setOnClickListener(n -> {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is put into a tel: URI without any change, so an empty number opens
                // the dialer with no number.
                intent.setData(Uri.parse(String.format("tel:%s", number)));
                startActivity(intent);
                SwanMobileActivity.setShouldStartAlarmService(true);
                handler.post(this::finish);
            });
            Button rejectButton = (Button) findViewById(R.id.rejectBtn);
            rejectButton.setText(R.string.close);
            rejectButton.setOnClickListener(n -> showFailure());
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed rejection (RESULT_OK) reaches the presenter; cancelling the
        // confirmation leaves the alarm open with its sound already stopped.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The alarm has been rejected.
                presenter.accept(false);
            }
        }
    }

    /**
     * Loads a raw resource into the shared player and prepares it synchronously; callers decide
     * whether to start playback. MediaPlayer takes a new data source only after reset, and a
     * failed load throws IOException to the caller.
     */
    private void prepareRawSound(@RawRes int resourceId) throws IOException {
            mediaPlayer.reset();
            MediaCompat.applyAudioAttributes(mediaPlayer);
            AssetFileDescriptor resourceFd = getResources().openRawResourceFd(resourceId);
            mediaPlayer.setDataSource(resourceFd.getFileDescriptor(), resourceFd.getStartOffset(), resourceFd.getLength());
            resourceFd.close();
            mediaPlayer.prepare();
    }
}
