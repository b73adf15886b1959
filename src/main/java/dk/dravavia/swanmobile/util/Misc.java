package dk.dravavia.swanmobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

public class Misc {

    private static final String TAG = "Misc";

    public Misc() {
        //no constructor logic required
    }

    public static String getAppVersion(Context context) {
        // Stays "N/A" only if getPackageName throws before assignment; otherwise a lookup failure
        // returns the package name.
        String fallback = "N/A";

        try {
            fallback = context.getPackageName();
            return context.getPackageManager().getPackageInfo(fallback, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnf) {
            // falls back to the package name
            return fallback;
        }
    }

    /**
     *
     * @param batteryStatus - The broadcast intent from the battery level changed.
     *                      (Intent.ACTION_BATTERY_CHANGED)
     * @return The battery level from 0 to 1
     */
    public static float getBatteryLevel(Intent batteryStatus) {
        final float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Both extras default to -1, so if both are missing the result is 1.0; a zero scale gives
        // infinity or NaN.
        return level / scale;
    }

}
