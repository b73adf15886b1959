/*
 * Passes telephony signal-strength updates on to an optional listener, but only as the GSM signal
 * strength integer. While the public listener field is null, updates are dropped.
 */
package dk.dravavia.swanmobile.util.listener;

import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class PhoneSignalListener extends PhoneStateListener {
    @Nullable
    public SignalStrengthChangeListener signalStrengthListener;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrengthListener != null) {
            signalStrengthListener.onSignalStrengthChanged(signalStrength.getGsmSignalStrength());
        }
    }
}
