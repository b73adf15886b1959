package dk.dravavia.swanmobile.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import dk.dravavia.swanmobile.R;

/**
 * Android Oreo introduces notification channels - this custom class will create the one channel we
 * will use "to keep it simple".
 */

@TargetApi(Build.VERSION_CODES.O)
public class NotificationCompat extends ContextWrapper {

    /**
     * Creating a channel that already exists with the same id is allowed, so constructing this
     * repeatedly is harmless.
     */
    public NotificationCompat(Context base) {
        super(base);

        // Create the NotificationChannels if preparing to run on an Android Oreo device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The id "default" must match the channel id used when posting notifications through
            // this wrapper.
            NotificationChannel channel = new NotificationChannel(
                    "default", getString(R.string.information_channel), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.WHITE);
            // Private visibility hides notification content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }
}
