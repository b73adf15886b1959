package dk.dravavia.swanmobile.alarm;

import dk.dravavia.swanmobile.alarm.info.AlarmInfoView;
import dk.dravavia.swanmobile.network.CommCallback;

/**
 * Callers may invoke these methods from background threads, so implementations must hand UI work
 * to the main thread themselves.
 */
public interface AlarmView extends AlarmInfoView, CommCallback {

    /**
     * Shows an alarm.
     * @param alarm the alarm to be shown.
     */
    void showAlarm(Alarm alarm);

    /**
     * Sets the loading state of the view.
     * @param setLoading whether the view is loading
     */
    void setLoading(boolean setLoading);

    /**
     * Shows the alarm as accepted.
     * @param alarm the alarm accepted
     */
    void showAccepted(Alarm alarm);

    /**
     * Show the alarm as rejected.
     * @param alarm the alarm rejected
     */
    void showRejected(Alarm alarm);

    /**
     * Displays the alarm as expired.
     * @param alarm the alarm expired
     */
    void showExpired(Alarm alarm);

    /**
     * Shows the progress.
     * @param delay the accumulated delay
     */
    void showProgress(float delay);

    /**
     * Shows a failure message.
     */
    void showFailure();

    /**
     * Shows a message.
     * @param message the message to show
     */
    void showMessage(String message);
}
