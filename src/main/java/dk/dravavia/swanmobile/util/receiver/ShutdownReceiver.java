/*
 * On device shutdown, sends a deactivate request for this phone's number through a Retrofit
 * ClientService. It does so only when the availability preference is on and both an API URL and
 * the phone's own number are configured. The request is enqueued asynchronously and both its
 * success and failure callbacks do nothing, so the outcome is never checked.
 */
package dk.dravavia.swanmobile.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.ClientService;
import dk.dravavia.swanmobile.setting.Settings;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles the intent triggered when the device is about to be shut down.
 */
public class ShutdownReceiver extends BroadcastReceiver {
    /**
     * Created once per receiver with the HTTP client and Gson converter. The base URL is added per
     * broadcast because it comes from preferences.
     */
    private final Retrofit.Builder retrofitBuilder;

    public ShutdownReceiver() {
        retrofitBuilder = new Retrofit.Builder()
                .client(BasicAuthOkHttpClient.getClient())
                .addConverterFactory(GsonConverterFactory.create());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The null check comes first because equals is called on the
        // action.
        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to false, so a device that never turned availability on sends nothing.
        if (!sharedPreferences.getBoolean(context.getString(R.string.pref_availability), false)) {
            return;
        }

        String apiUrl = Settings.getApiUrl(context, sharedPreferences);
        String phone = sharedPreferences.getString(context.getString(R.string.pref_own_phone), "");
        if (!TextUtils.isEmpty(apiUrl) && !TextUtils.isEmpty(phone)) {
            // Each shutdown builds a new Retrofit instance from the stored builder, overwriting
            // its base URL with the current preference value.
            retrofitBuilder.baseUrl(apiUrl)
                    .build()
                    .create(ClientService.class)
                    .deactivate(phone).enqueue(new Callback<ResponseBody>() {
                // The result of the call is ignored.

                @Override
                public final void onResponse(Response<ResponseBody> response) {
                }

                @Override
                public final void onFailure(Throwable t) {
                }
            });
        }
    }
}
