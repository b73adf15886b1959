/*
 * Displays and controls the phone's alarm availability. It gathers battery, power, signal and
 * network readings into the presenter's status builder, shows them on screen, and forwards the
 * status button to the presenter. The presenter calls back through the StatusView methods, and
 * most of those updates are posted to a main-looper handler. Availability is saved as a boolean
 * preference on every displayed change and read back in onCreate, so the state survives restarts.
 * Lifecycle order matters: onCreate sets up the logger and scheduler the presenter needs,
 * onCreateView attaches the view, onStart registers listeners that onStop removes, and
 * onDestroyView detaches the view.
 */
package dk.dravavia.swanmobile.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.compat.MediaCompat;
import dk.dravavia.swanmobile.compat.VibratorCompat;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.util.Misc;
import dk.dravavia.swanmobile.util.listener.PhoneSignalListener;
import dk.dravavia.swanmobile.util.listener.SignalStrengthChangeListener;
import dk.dravavia.swanmobile.util.scheduler.SchedulerCompat;

import java.io.IOException;

public class StatusFragment extends Fragment implements StatusView, SignalStrengthChangeListener {
    private static final String TAG = "StatusFragment";

    private TextView batteryChargeTv;
    private ImageView batteryIv;
    /**
     * Resolved once in onCreate and used to tint the connection icon.
     */
    @ColorInt
    int colorGreen, colorRed;

    TextView connectionTv;
    TextView currentStatusTv;

    private ConnectivityManager connectivityManager;
    private Intent batteryIntent;
    private TelephonyManager telephonyManager;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Bound to the main looper, so posted work touches views on the UI thread whichever thread the
     * caller runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reports signal strength changes back to this fragment while it is started; the link is set
     * in onStart and cleared in onStop.
     */
    private final PhoneSignalListener phoneSignalListener = new PhoneSignalListener();
    public final StatusPresenter presenter = new StatusPresenter();

    private SharedPreferences preferences;
    View rootView;

    private SchedulerCompat scheduler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            connectivityManager = (ConnectivityManager) getActivity().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored value the phone counts as unavailable; otherwise this restores the state
        // last written by setAvailability.
        final boolean available = preferences.getBoolean(getString(R.string.pref_availability), false);
        presenter.availability = available ? Availability.AVAILABLE : Availability.UNAVAILABLE;

        // Set software version.
        final String version = Misc.getAppVersion(getActivity());
        presenter.statusBuilder.softwareVersion = version;

        // The presenter logs in activate and deactivate, so the logger must exist before any of
        // those run.
        presenter.logger = new Logger(getActivity().getApplicationContext());

        colorGreen = ContextCompat.getColor(getActivity(), R.color.dark_green);
        colorRed = ContextCompat.getColor(getActivity(), R.color.dark_red);

        scheduler = new SchedulerCompat(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_status, container, false);

        // Setup text views.
        connectionTv = (TextView) rootView.findViewById(R.id.connectionTv);
        currentStatusTv = (TextView) rootView.findViewById(R.id.currentStatusTv);
        batteryChargeTv = (TextView) rootView.findViewById(R.id.batteryChargePercentageTv);
        batteryIv = (ImageView) rootView.findViewById(R.id.batteryIv);

        // Setup button.
        final Button changeStatusBtn = (Button) rootView.findViewById(R.id.statusChangeBtn);
        // An unavailable phone tries to activate at once, while an available one must first
        // confirm through a dialog before it deactivates.
        changeStatusBtn.setOnClickListener(view -> {
            if (!presenter.isAvailable()) {
                presenter.activate();
            } else {
                if (presenter.view != null) presenter.view.confirmUnavailable();
            }
        });

        // Set last so that presenter callbacks reach a view whose widgets are already bound.
        presenter.view = this;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set connection colour.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info means there is no active network, which is shown as disconnected.
        setConnectionColor(networkInfo != null && networkInfo.isConnectedOrConnecting());

        // Registering a null receiver with the battery-changed filter returns the latest sticky
        // battery intent without installing a listener.
        if (getActivity() != null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            //  noinspection ConstantConditions
            batteryIntent = getActivity().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        phoneSignalListener.signalStrengthListener = this;
        telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Scaled by 100 to a percentage; the int casts below truncate, so 57.9 is shown as 57.
        final float batteryLevel = Misc.getBatteryLevel(batteryIntent) * 100;
        presenter.statusBuilder.batteryLevel = batteryLevel;
        if (presenter.view != null) {
            presenter.view.showBatteryIcon((int) batteryLevel);
            presenter.view.showBatteryPercentage((int) batteryLevel);
        }

        // Only AC or USB counts as powered; any other value, including the -1 returned when the
        // extra is absent, stores false.
        final int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        final boolean powerStatus = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        presenter.statusBuilder.powerStatus = powerStatus;

        // Sends an activation if the saved state is available but no activation has succeeded yet,
        // then shows the current state.
        presenter.activateIfAvailable();
        if (presenter.view != null) presenter.view.setAvailability(presenter.availability);
    }

    @Override
    public void onStop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        phoneSignalListener.signalStrengthListener = null;
        // Stops signal updates so the listener no longer calls into a stopped fragment.
        telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_NONE);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Presenter callbacks that arrive after this point find a null view and skip the UI
        // update.
        presenter.view = null;
        super.onDestroyView();
    }

    @Override
    public final void showBatteryIcon(int percentage) {
        // Icon bands are 81 to 100 full, 30 to 80 ok, 20 to 29 warning, and 19 or below critical;
        // for example, 80 shows the ok icon.
        if (percentage > 80) {
            batteryIv.setImageResource(R.drawable.ic_battery_full);
        } else if (percentage > 29) {
            batteryIv.setImageResource(R.drawable.ic_battery_ok);
        } else if (percentage > 19) {
            batteryIv.setImageResource(R.drawable.ic_battery_warning);
        } else {
            batteryIv.setImageResource(R.drawable.ic_battery_critical);
        }
    }

    @Override
    public final void showBatteryPercentage(int percentage) {
        batteryChargeTv.setText(String.format(getString(R.string.battery_percentage),
                percentage));

        // The text is already set at this point; only the colour needs the activity.
        if (getActivity() == null) {
            return;
        }

        // Text colour bands differ from the icon bands: 30 and above is green, 20 to 29 is orange,
        // and below 20 is red.
        if (percentage > 29) {
            batteryChargeTv.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.dark_green));
        } else if (percentage > 19) {
            batteryChargeTv.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.light_orange));
        } else {
            batteryChargeTv.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.dark_red));
        }
    }

    @Override
    public final void setAvailability(Availability availability) {
        // Posted to the main handler so it can safely be called from any thread.
        handler.post(() -> {
            if (availability == Availability.AVAILABLE) {
                currentStatusTv.setText(getString(R.string.available));
                if (getActivity() != null) {
                    currentStatusTv.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.dark_green));
                }
                // Saving here keeps the stored preference in step with what is displayed, and
                // onCreate reads it back later.
                saveBoolean(getString(R.string.pref_availability), true);
            } else {
                currentStatusTv.setText(getString(R.string.unavailable));
                if (getActivity() != null) {
                    currentStatusTv.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.dark_red));
                }
                saveBoolean(getString(R.string.pref_availability), false);
            }
        });
    }

    @Override
    public final void confirmUnavailable() {
        handler.post(() -> {
            if (getActivity() == null) {
                return;
            }

            // Yes asks the presenter to deactivate; the displayed state changes only after the
            // server confirms.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.unavailable)
                    .setMessage(R.string.unavailable_message)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> presenter.deactivate())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        // Declining leaves the presenter marked available and closes the dialog
                        // without any network call.
                        presenter.availability = Availability.AVAILABLE;
                        dialog.dismiss();
                    });
            builder.show();
        });
    }

    @Override
    public final void announceAvailability(Availability availability) {
        try {
            // Releases any previous player so that only one player holds audio resources.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            MediaCompat.applyAudioAttributes(mediaPlayer);

            final AssetFileDescriptor file = getResources().openRawResourceFd(
                    availability == Availability.AVAILABLE ? R.raw.connect : R.raw.disconnect);
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(),
                    file.getLength());
            file.close();
            // Prepares synchronously, since the clip comes from a local resource.
            mediaPlayer.prepare();

            // Sound and vibration each default to on when their preference was never saved.
            if (preferences.getBoolean(getString(R.string.pref_alarm_sound), true)) {
                mediaPlayer.start();
            }

            // Check if vibration is enabled.
            if (preferences.getBoolean(getString(R.string.pref_vibrate), true)) {
                VibratorCompat.vibrateOneShot(vibrator);
            }

        } catch (final IOException ignored) {
            // Sound and vibration are skipped if the sound cannot be loaded.
        } finally {
            // Runs even when loading the sound fails, so the StatusReceiver schedule always
            // follows the announced availability: scheduled when available, cancelled otherwise.
            if (availability == Availability.AVAILABLE) {
                scheduler.schedule(StatusReceiver.class);
            } else {
                scheduler.cancelSchedule(StatusReceiver.class);
            }
        }
    }

    final void saveBoolean(String key, boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public final void onFailure() {
        handler.post(() -> Snackbar.make(rootView,
                R.string.network_error,
                Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void onServerError() {
        handler.post(() -> Snackbar.make(rootView,
                R.string.server_error,
                Snackbar.LENGTH_SHORT).show());
    }

    @Override
    public final void onSignalStrengthChanged(int signalStrength) {
        final String signalString = String.valueOf(signalStrength);
        // Stored both in the builder for the next activation and as a string preference.
        presenter.statusBuilder.signalStrength = signalString;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.pref_signal_strength), signalString);
        editor.apply();
    }

    @Override
    public final void onNetworkStateChanged(boolean connected) {
        if (connected) {
            // Reconnecting retries activation, which sends a request only if the phone is
            // available but not yet activated.
            presenter.activateIfAvailable();
        }
        setConnectionColor(connected);
    }

    /**
     * Sets the colour of the connection text view. Green for connected, red for disconnected.
     *
     * @param connected true if network is connected.
     */
    private void setConnectionColor(boolean connected) {
        // Index 0 is the left compound drawable; mutate gives this view its own copy, so the tint
        // does not spread to other users of the same drawable.
        handler.post(() -> connectionTv.getCompoundDrawables()[0].mutate()
                .setColorFilter(connected ? colorGreen : colorRed, PorterDuff.Mode.SRC_ATOP));
    }
}
