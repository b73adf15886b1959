package dk.dravavia.swanmobile.util.listener;

/**
 * Receives signal strength as a plain int, so the telephony type stays out of listeners.
 */
public interface SignalStrengthChangeListener {
    /**
     * Listener for {@link android.telephony.SignalStrength} changes.
     * @param strength The current GSM signal strength.
     */
    void onSignalStrengthChanged(int strength);
}
