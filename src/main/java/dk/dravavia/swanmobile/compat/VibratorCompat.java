/*
 * Vibrates the device with a repeating waveform or a single 80 ms pulse. It uses VibrationEffect
 * on API 26 and up, and the older array and millisecond vibrate calls below that.
 */
package dk.dravavia.swanmobile.compat;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Compatibility class for Vibrators
 */
public class VibratorCompat {
    public static void vibrateWaveform(Vibrator buzzer, long[] pattern) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Repeat index 0 loops the whole pattern from its first entry until the vibration is
            // cancelled.
            VibrationEffect effect = VibrationEffect.createWaveform(pattern,0);
            buzzer.vibrate(effect);
            return;
        }

        buzzer.vibrate(pattern,0);
    }

    public static void vibrateOneShot(Vibrator buzzer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buzzer.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
            return;
        }

        buzzer.vibrate(80);
    }
}
