/*
 * Reports the phone's status to the server whenever a broadcast reaches this receiver, whatever
 * the intent holds, but only once the app is registered and an own phone number is stored in the
 * default shared preferences. It builds a PhoneStatus from the stored signal strength, the sticky
 * battery broadcast and the app version. It then points the held StatusService at the configured
 * API URL and enqueues an asynchronous acknowledgeStatus call whose outcome is only logged.
 */
package dk.dravavia.swanmobile.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.application.SwanMobilePresenter;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.model.PhoneStatus;
import dk.dravavia.swanmobile.setting.Settings;
import dk.dravavia.swanmobile.util.Misc;

import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a phone status update when a broadcast is received, if conditions are met.
 */

public class StatusReceiver extends BroadcastReceiver {

    private static final String TAG = "StatusReceiver";

    public StatusReceiver() {
        super();
    }

    /**
     * Held for the receiver's lifetime; its client stays null until setBaseUrl runs, so every send
     * below rebuilds it first.
     */
    private StatusService statusService = new StatusService();

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default marks a missing own number, which makes the check below skip the send.
        String phoneNumber = pref.getString(context.getString(R.string.pref_own_phone), "");

        if (SwanMobilePresenter.isRegistered() && !TextUtils.isEmpty(phoneNumber)) {

            final Logger logger = new Logger(context);
            logger.logInfo(TAG, String.format(Locale.ENGLISH, "sending phone status update: %1$s", phoneNumber));
            // Must come before the client is used, because setBaseUrl is where StatusService
            // creates it from the current API URL.
            statusService.setBaseUrl(Settings.getApiUrl(context, pref));
            statusService.phoneNumber = phoneNumber;
            PhoneStatus.Builder builder = new PhoneStatus.Builder();
            builder.gsmIdentity = "N/A";
            // Kept as the stored string; "0" is sent when no strength was ever saved.
            builder.signalStrength = pref.getString(context.getString(R.string.pref_signal_strength),
                    "0");
            // Passing a null receiver only reads the last sticky battery broadcast without
            // registering anything; a null result makes isPluggedIn report false.
            builder.powerStatus = isPluggedIn(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            builder.softwareVersion = Misc.getAppVersion(context);
            builder.batteryLevel = getBatteryStatus(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            statusService.phoneStatus = builder.build();
            
            // The call runs asynchronously, so onReceive returns before any answer. The callbacks
            // run on StatusService's single-thread executor, not the main thread.
            statusService.client.acknowledgeStatus(statusService.phoneNumber, statusService.phoneStatus).enqueue(
                    new Callback<ResponseBody>() {
                        @Override
                        public final void onResponse(Response<ResponseBody> response) {
                            // A response that arrives with a non-2xx HTTP code is logged here,
                            // while network or conversion errors end up in onFailure.
                            if (response.raw().isSuccessful())
                                logger.logInfo(TAG, "successfully sent phone status");
                            else 
                                logger.logInfo(TAG, "unsuccessfully tried to send phone setatus");
                        }

                        @Override
                        public final void onFailure(Throwable throwable) {
                            logger.logErrorWithCause(TAG, "sending phone status failed", throwable);
                        }
                    }
            );
        }
        
    }

    private boolean isPluggedIn(Intent intent) {
        if (intent != null) {
            final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            // Only AC and USB count as plugged in; any other value, including the -1 default for a
            // missing extra, falls through to false.
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                    return true;
            }
        }

        return false;
    }

    //Battery status is the battery level as a percentage
    private float getBatteryStatus(Intent intent) {
        // Example: level 45 on scale 100 gives 0.45 from Misc, sent as 45.0; a missing battery
        // broadcast sends 0.
        return intent == null ? 0f : Misc.getBatteryLevel(intent) * 100;
    }
}
