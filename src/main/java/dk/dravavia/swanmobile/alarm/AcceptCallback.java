/*
 * Handles the reply to an accept request sent by AlarmPresenter.accept. A 2xx reply shows the
 * alarm as accepted, saves a copy with its final state to history and logs it. A connection
 * failure tells the view and logs the throwable's message. It works only through the presenter's
 * view, alarm, logger and saveToHistory.
 */
package dk.dravavia.swanmobile.alarm;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

class AcceptCallback implements Callback<ResponseBody> {

    final AlarmPresenter alarmPresenter;

    AcceptCallback(AlarmPresenter presenter) {
        this.alarmPresenter = presenter;
    }

    @Override
    public final void onResponse(Response<ResponseBody> response) {
        if (response.raw().isSuccessful()) {
            // 2xx status code
            if (alarmPresenter.view != null) {
                // The view may be cleared through setView(null), so every view call is guarded;
                // history and logging still run without it.
                alarmPresenter.view.showAccepted(alarmPresenter.alarm);
            }
            final Alarm.Builder builder = new Alarm.Builder().copyFrom(alarmPresenter.alarm);
            // The history state depends on type: a FIRE alarm is stored as ACCEPTED, while an
            // ACKNOWLEDGEMENT is stored as EXPIRED.
            builder.state = alarmPresenter.alarm.type != Type.ACKNOWLEDGEMENT
                    ? State.ACCEPTED
                    : State.EXPIRED;
            alarmPresenter.saveToHistory(builder.build());
            alarmPresenter.logger.logInfo(AlarmPresenter.TAG, "successful alarm accept");
        } else {
            // A non-2xx reply goes to onServerError, distinct from a
            // connection failure below, which goes to onFailure.
            if (alarmPresenter.view != null) {
                alarmPresenter.view.onServerError();
            }
            alarmPresenter.logger.logInfo(AlarmPresenter.TAG, "unsuccessful alarm accept");
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
        if (alarmPresenter.view != null) {
            alarmPresenter.view.onFailure();
        }
        // A throwable with no message gives the text "accept alarm error: null".
        alarmPresenter.logger.logError(AlarmPresenter.TAG, "accept alarm error: " + throwable.getMessage());
    }
}
