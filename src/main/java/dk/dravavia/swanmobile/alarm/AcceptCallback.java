package dk.dravavia.swanmobile.alarm;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the result of an accept request; runs on the presenter's callback thread, not the main
 * thread.
 */
class AcceptCallback implements Callback<ResponseBody> {

    final AlarmPresenter alarmPresenter;

    AcceptCallback(AlarmPresenter presenter) {
        this.alarmPresenter = presenter;
    }

    @Override
    public final void a(Response<ResponseBody> response) {
        if (response.a.isSuccessful()) {
            // 2xx status code
            if (alarmPresenter.view != null) {
                alarmPresenter.view.showAccepted(alarmPresenter.alarm);
            }
            final Alarm.Builder builder = new Alarm.Builder().from(alarmPresenter.alarm);
            // An acknowledgement alarm is recorded as EXPIRED even after a successful accept,
            // every other type as ACCEPTED.
            builder.state = alarmPresenter.alarm.type != Type.ACKNOWLEDGEMENT
                    ? State.ACCEPTED
                    : State.EXPIRED;
            // History is saved only when a view is attached, since saveToHistory returns early
            // otherwise.
            alarmPresenter.saveToHistory(builder.build());
            alarmPresenter.logger.info(AlarmPresenter.TAG, "successful alarm accept");
        } else {
            // A non-2xx reply is reported as a request failure, distinct from a connection failure
            // below.
            if (alarmPresenter.view != null) {
                alarmPresenter.view.onRequestFailed();
            }
            alarmPresenter.logger.info(AlarmPresenter.TAG, "unsuccessful alarm accept");
        }
    }

    @Override
    public final void a(Throwable throwable) {
        // Called when no HTTP response arrived at all, such as a network error.
        if (alarmPresenter.view != null) {
            alarmPresenter.view.onConnectionFailed();
        }
        alarmPresenter.logger.error(AlarmPresenter.TAG, "accept alarm error: " + throwable.getMessage());
    }
}
