package dk.dravavia.swanmobile.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.dravavia.swanmobile.R;

import java.util.Locale;

/**
 * Utility methods related to the applications settings.
 */
public class Settings {

    /**
     * Vibration pattern in milliseconds: wait, vibrate, pause.
     */
    public static final long[] vibrationPattern = new long[]{0, 800, 400};

    /**
     * Gets the Url to the api.
     *
     * @param context     The context.
     * @param preferences The preferences.
     * @return The Url to the api, or null if no system address is set.
     */
    @Nullable
    public static String getApiUrl(Context context, SharedPreferences preferences) {
        // Get the saved system IP address.
        String systemAddress = preferences.getString(
                context.getString(R.string.pref_system_ip),
                "127.0.0.1");

        // The default is only used when the key is absent, so a stored empty string still ends up
        // here.
        if (TextUtils.isEmpty(systemAddress)) {
            // Without an address no Url can be built.
            return null;
        }

        // Get the saved port.
        String portString = preferences.getString(
                context.getString(R.string.pref_port),
                "5000");
        // A stored port that is not a whole number throws NumberFormatException here, and the
        // caller gets no null.
        int port = Integer.parseInt(portString);

        // Get if SSL communication has been enabled.
        boolean useSslCommunication = preferences.getBoolean(
                context.getString(R.string.pref_ssl_communication),
                true);

        // Build the Url.
        String urlFormat = "%1$s://%2$s:%3$d/%4$s/";
        return String.format(
                Locale.ENGLISH,
                urlFormat,
                useSslCommunication ? "https" : "http",
                systemAddress,
                port,
                "api/v1");
    }
}
