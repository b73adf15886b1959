/*
 * Receives connectivity broadcasts and reduces them to one connected flag, acting only when that
 * flag changes. On a change the optional listener gets the new state, and a "network unavailable"
 * notification is posted on loss and cancelled on reconnect. The ConnectivityManager,
 * NotificationManager and listener are public fields that the owner sets after construction.
 * Without a ConnectivityManager the state is always disconnected.
 */
package dk.dravavia.swanmobile.util.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.setting.Settings;
import dk.dravavia.swanmobile.util.listener.NetworkStateListener;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /**
     * The last known state starts as false, so a first broadcast that reports no connection
     * returns early and posts no notification.
     */
    private boolean connected;

    public ConnectivityManager connectivityManager;
    public NotificationManager notificationManager;
    @Nullable public NetworkStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only react when the connectivity state actually changes:
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean connected;
        // The extra defaults to false when absent, so the active network is checked unless the
        // broadcast explicitly says there is no connectivity.
        if (!noConnectivity && connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } else {
            connected = false;
        }

        if (this.connected == connected) {
            return;
        }

        this.connected = connected;

        // Notify listeners about the change in connectivity:
        if (listener != null){
            listener.onNetworkStateChanged(this.connected);
        }

        if (notificationManager != null) {
            if (connected) {
                // The same id is used to notify and to cancel, so a repeated loss replaces the
                // existing notification and a reconnect removes it.
                notificationManager.cancel(142);
            } else {
                notificationManager.notify(142, new NotificationCompat.Builder(context, "default")
                        .setSmallIcon(R.drawable.ic_signal_wifi_off)
                        .setContentTitle(context.getString(R.string.network_unavaialble))
                        .setContentText(context.getString(R.string.network_unavailable_summary))
                        .setVibrate(Settings.vibrationPattern)
                        .build());
            }
        }
    }
}
