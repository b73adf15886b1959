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
     * Shows the response buttons.
     * @param rejectable whether a reject button is shown beside accept
     */
    void showResponseButtons(boolean rejectable);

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
     * Plays the alarm at a volume.
     * @param volume the volume, from 0 to 1
     */
    void showVolume(float volume);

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
