package dk.dravavia.swanmobile.status;

import dk.dravavia.swanmobile.network.CommCallback;
import dk.dravavia.swanmobile.util.listener.NetworkStateListener;

/**
 * View callbacks for status updates (MVP pattern).
 */
@SuppressWarnings("WeakerAccess")
public interface StatusView extends CommCallback, NetworkStateListener {

    /**
     * Callbacks used by the status presenter to show the battery and the availability.
     */
    void showBatteryPercentage(int percentage);

    void announceAvailability(Availability availability);

    void showBatteryIcon(int percentage);

    void setAvailability(Availability availability);

    void confirmUnavailable();
}
