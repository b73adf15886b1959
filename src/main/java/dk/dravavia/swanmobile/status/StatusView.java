package dk.dravavia.swanmobile.status;

import dk.dravavia.swanmobile.network.CommCallback;
import dk.dravavia.swanmobile.util.listener.NetworkStateListener;

/**
 * View callbacks for status updates (MVP pattern).
 */
@SuppressWarnings("WeakerAccess")
public interface StatusView extends CommCallback, NetworkStateListener {

    /**
     * Callbacks used by the status presenter to update counts, availability and the alarm list.
     */
    void setGroupCount(int count);

    void setGroupAvailability(Availability availability);

    void setAlarmCount(int count);

    void setAvailability(Availability availability);

    void clearAlarms();
}
