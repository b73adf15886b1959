/*
 * Plain holder for the attached view and the shown alarm.
 */
package dk.dravavia.swanmobile.alarm.info;

import dk.dravavia.swanmobile.alarm.Alarm;

public class AlarmInfoPresenter {

    AlarmInfoView view;

    Alarm alarm;
}
