/*
 * Receives history lists from AlarmsPresenter: one initial list, then a replacement list for each
 * tab filter.
 */
package dk.dravavia.swanmobile.alarm.history;

import dk.dravavia.swanmobile.alarm.Alarm;

import java.util.List;

public interface AlarmsView {

    void showAlarms(List<Alarm> alarms);

    void showAll(List<Alarm> alarms);

    void showAccepted(List<Alarm> alarms);

    void showRejected(List<Alarm> alarms);

    void showExpired(List<Alarm> alarms);

}
