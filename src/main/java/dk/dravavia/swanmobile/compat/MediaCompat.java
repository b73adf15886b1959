package dk.dravavia.swanmobile.compat;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

public class MediaCompat {

    /**
     * Configured audio attributes to this mediaplayer
     * with compatibility <=API20
     *
     * With <=APIV20 in comparison to >=APIV21, you may
     * configure the audio stream both with a deprecated method
     * or a new one with AudioAttributes
     *      --> used the deprecated expression with
     *          .setAudioStreamType()
     * @param player player to configure audio for
     */
    @SuppressWarnings("deprecation")
    public static void applyAudioAttributes(MediaPlayer player, boolean isAudible){
        // From API 21 the stream is set through AudioAttributes; older devices only get the alarm
        // stream type below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes.Builder builder = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setLegacyStreamType(AudioManager.STREAM_ALARM);

            // Audibility is only enforced when the caller asks for it; the one-argument overload
            // never does.
            if (isAudible){
                builder.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
            }

            player.setAudioAttributes(builder.build());
            return;
        }

        player.setAudioStreamType(AudioManager.STREAM_ALARM);
    }

    /**
     * Configured audio attributes to this mediaplayer
     * with compatibility <=API20
     *
     * With <=APIV20 in comparison to >=APIV21, you may
     * configure the audio stream both with a deprecated method
     * or a new one with AudioAttributes
     * --> used the deprecated expression with
     * .setAudioStreamType()
     * @param player player to configure audio for
     */
    @SuppressWarnings("deprecation")
    public static void applyAudioAttributes(MediaPlayer player){
        // Delegates with audibility off, so only the alarm usage and stream are applied.
        applyAudioAttributes(player,false);
    }
}
