/*
 * Handles the reply to a reject request sent by AlarmPresenter.accept(false), in the same way as
 * the accept callback. A 2xx reply shows the alarm as rejected and saves it to history as
 * REJECTED. A non-2xx reply reports a server error, and a connection failure reports onFailure,
 * each only while a view is set.
 */
package dk.dravavia.swanmobile.alarm;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

class RejectCallback implements Callback<ResponseBody> {

    final AlarmPresenter alarmPresenter;

    RejectCallback(AlarmPresenter presenter) {
        this.alarmPresenter = presenter;
    }

    @Override
    public final void onResponse(Response<ResponseBody> response) {
        if (response.raw().isSuccessful()) {
            // 2xx status code
            if (alarmPresenter.view != null) {
                alarmPresenter.view.showRejected(alarmPresenter.alarm);
            }
            final Alarm.Builder builder = new Alarm.Builder().copyFrom(alarmPresenter.alarm);
            // Unlike accepting, the saved state is REJECTED for every alarm type.
            builder.state = State.REJECTED;
            alarmPresenter.saveToHistory(builder.build());
            alarmPresenter.logger.logInfo(AlarmPresenter.TAG, "successfull alarm reject");
        } else {
            // Nothing goes to history here, so a refused reject leaves no history entry.
            if (alarmPresenter.view != null) {
                alarmPresenter.view.onServerError();
            }
            alarmPresenter.logger.logInfo(AlarmPresenter.TAG, "unsuccessfull alarm reject");
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
        if (alarmPresenter.view != null) {
            alarmPresenter.view.onFailure();
        }
        alarmPresenter.logger.logError(AlarmPresenter.TAG, "reject alarm error: " + throwable.getMessage());
    }
}
