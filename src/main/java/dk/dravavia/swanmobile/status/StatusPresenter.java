/*
 * Coordinates availability with the server. Activate sends a freshly built phone status and
 * deactivate withdraws it, each through an asynchronous call whose result updates the
 * availability, the view and the log. The activated flag is static and so is shared by every
 * instance, while availability belongs to each instance and is set by the fragment from saved
 * preferences. activateIfAvailable checks both, skipping the request once a successful activation
 * has set the flag. The view is optional, and every callback checks it for null.
 */
package dk.dravavia.swanmobile.status;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.dravavia.swanmobile.application.SwanMobilePresenter;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.model.PhoneStatus;

import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

public class StatusPresenter {
    static final String TAG = "StatusPresenter";

    /**
     * Static, so a presenter in a new fragment still sees an earlier successful activation.
     */
    private static boolean activated;
    public final StatusService service = new StatusService();
    final PhoneStatus.Builder statusBuilder;

    @Nullable
    public String phoneNumber;

    @Nullable
    StatusView view;
    Availability availability = Availability.UNAVAILABLE;
    Logger logger;

    public StatusPresenter() {
        statusBuilder = new PhoneStatus.Builder();
        statusBuilder.gsmIdentity = "N/A";
    }

    public final void activate() {
        // Sends nothing unless the app is registered and a phone number is set.
        if (!SwanMobilePresenter.isRegistered() || TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        logger.logInfo(TAG, String.format(Locale.ENGLISH, "activating: %1$s", phoneNumber));

        // Snapshots the builder now, so battery or signal values recorded afterwards are not part
        // of this request.
        service.phoneStatus = statusBuilder.build();
        service.client.activate(service.phoneNumber, service.phoneStatus).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Response<ResponseBody> response) {
                // Only a successful HTTP status marks the phone available and activated; any other
                // status reports a server error and leaves the state unchanged.
                if (response.raw().isSuccessful()) {
                    availability = Availability.AVAILABLE;
                    activated = true;
                    if (view != null) view.setAvailability(availability);
                    // Announces the new state, which also schedules the status receiver.
                    refreshView();
                    logger.logInfo(TAG, "successful activation");
                } else {
                    if (view != null) view.onServerError();
                    logger.logInfo(TAG, "unsuccessful activation");
                }
            }

            @Override
            public final void onFailure(Throwable t) {
                // Failures that produce no response report a general failure to the view and log
                // the cause.
                if (view != null) view.onFailure();
                logger.logErrorWithCause(TAG, "activation failure", t);
            }
        });
    }

    public final void deactivate() {
        // Unlike activate, deactivation does not require registration.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        logger.logInfo(TAG, String.format(Locale.ENGLISH, "deactivating: %1$s", phoneNumber));
        service.client.deactivate(service.phoneNumber).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Response<ResponseBody> response) {
                // A success clears the static flag, so a later activateIfAvailable can activate
                // again.
                if (response.raw().isSuccessful()) {
                    availability = Availability.UNAVAILABLE;
                    activated = false;
                    if (view != null) view.setAvailability(availability);
                    refreshView();
                    logger.logInfo(TAG, "successful deactivation");
                } else {
                    if (view != null) view.onServerError();
                    logger.logInfo(TAG, "unsuccessful deactivation");
                }
            }

            @Override
            public final void onFailure(Throwable t) {
                if (view != null) view.onFailure();
                logger.logErrorWithCause(TAG, "deactivation failure", t);
            }
        });
    }

    public static boolean isActivated() {
        return activated;
    }

    public final void refreshView() {
        if (view != null) view.announceAvailability(availability);
    }

    public final boolean isAvailable() {
        return availability == Availability.AVAILABLE;
    }

    public final void activateIfAvailable() {
        // Skips the request when already activated; for example, an onStart after a successful
        // activation sends nothing.
        if (!activated && isAvailable()) {
            activate();
        }
    }
}
