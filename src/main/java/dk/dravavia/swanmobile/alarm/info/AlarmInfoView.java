/*
 * Display callbacks for one alarm's state, type and text fields; AlarmInfoActivity implements each
 * one by posting to the main thread.
 */
package dk.dravavia.swanmobile.alarm.info;

import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.alarm.Type;

public interface AlarmInfoView {

    void showState(State state);

    void showType(Type type);

    void showName(String name);

    void showAddress(String address);

    void showPhone(String phone);

    void showDate(String date);

    void showInformation(String information);
}
