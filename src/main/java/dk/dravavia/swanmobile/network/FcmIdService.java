/*
 * Saves the Firebase instance-ID token to the default shared preferences each time Firebase
 * reports a refresh, and logs the new value first. The logger is created in onCreate, so
 * onTokenRefresh relies on onCreate having run before it, as the Android service lifecycle does.
 */
package dk.dravavia.swanmobile.network;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.logging.Logger;

public class FcmIdService extends FirebaseInstanceIdService {

    private static final String TAG = FcmIdService.class.getSimpleName();

    private Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used, so the logger does not hold on to the service itself.
        logger = new Logger(getApplicationContext());
    }

    @Override
    public final void onTokenRefresh() {
        String tokenId = FirebaseInstanceId.getInstance().getToken();
        logger.logInfo(TAG, "Refreshed token: " + tokenId);

        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(getString(R.string.pref_token_id), tokenId);
        // apply commits the change in memory at once and writes it to disk in the background.
        editor.apply();
    }
}
