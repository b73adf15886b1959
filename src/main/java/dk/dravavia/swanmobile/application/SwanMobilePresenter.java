/*
 * Registers this device's push token with the server under the own phone number and keeps the
 * outcome in a process-wide static flag. register() does nothing until both the token and the
 * phone number are set and the flag is false. resetRegistration clears the flag, persists that
 * through the view and tries again. Retrofit callbacks run on a single background executor, so
 * view implementations must move UI work to the main thread themselves.
 */
package dk.dravavia.swanmobile.application;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.ClientService;
import dk.dravavia.swanmobile.network.model.Registration;

import java.util.Locale;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SwanMobilePresenter {

    private static final String TAG = "SwanMobilePresenter";
    /**
     * Static, so it is shared by all instances and readable through isRegistered; volatile because
     * the callback thread writes it.
     */
    private static volatile boolean registered;

    Logger logger;
    ClientService clientService;
    @Nullable SwanMobileView view;

    /**
     * Callbacks are delivered on one dedicated background thread instead of the main thread.
     */
    final Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .client(BasicAuthOkHttpClient.getClient())
                    .callbackExecutor(Executors.newSingleThreadExecutor())
                    .addConverterFactory(GsonConverterFactory.create());

    @Nullable String token;
    @Nullable String ownPhone;

    public final void resetRegistration() {
        registered = false;

        if (view != null) {
            view.setRegistered(registered);
        }

        register();
    }

    public final void register() {
        // For example, with token "abc" and an empty phone number this returns at once; once
        // initOwnPhone sets a number, resetRegistration calls it again and the request is sent.
        // Without a server address there is no client service to send it with.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ownPhone) || registered || clientService == null) {
            return;
        }

        logger.logInfo(TAG, String.format(Locale.ENGLISH, "registering device: %1$s", ownPhone));

        Registration registration = new Registration(token);
        clientService.register(ownPhone, registration).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Response<ResponseBody> response) {
                // Success means a 2xx status on the underlying OkHttp response.
                if (response.raw().isSuccessful()) {
                    registered = true;

                    if (view != null) {
                        view.setRegistered(registered);
                    }

                    logger.logInfo(TAG, "successfull registration");
                } else {
                    // The flag stays false here, so the next register() call tries again.
                    if (view != null) {
                        view.onServerError();
                    }

                    logger.logInfo(TAG, "unsuccessfull registration");
                }
            }

            @Override
            public final void onFailure(Throwable t) {
                if (view != null) {
                    view.onFailure();
                }

                logger.logError(TAG, "device registration error: " + t.getMessage());
            }
        });
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void setRegistered(boolean registered) {
        SwanMobilePresenter.registered = registered;
    }
}
