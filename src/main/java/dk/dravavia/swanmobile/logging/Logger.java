/*
 * Appends timestamped INFO and ERROR messages to a daily log file while the pref_system_log
 * preference is on. All state except the handler is static. The first Logger built opens the file,
 * reads and watches the preference and starts one background thread; later instances reuse these
 * and only add their own Handler on that thread. Log calls return at once when disabled and
 * otherwise queue the write, so all writes happen in order on the one thread.
 */
package dk.dravavia.swanmobile.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import dk.dravavia.swanmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();

    private static boolean enabled;
    /**
     * Also serves as the marker that the preference has been read and the listener registered.
     */
    private static String enabledPrefKey;
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd: HH:mm:ss", Locale.ENGLISH);
    private static LogFile logFile;
    private final Handler handler;
    private static HandlerThread handlerThread;
    // held strongly, as SharedPreferences only keeps weak references to its listeners
    private static final SharedPreferences.OnSharedPreferenceChangeListener prefListener = Logger::refreshEnabled;

    public Logger(Context context) {
        // Once logFile is set it is never rebuilt. If opening fails, the stream stays null and
        // every later message is dropped. The file name also keeps the date of this first
        // construction.
        if (logFile == null) {
            try {
                logFile = new LogFile();
                logFile.dir = new File(context.getExternalFilesDir(null), "logs");
                if (!logFile.dir.exists()) logFile.dir.mkdir();

                logFile.file = new File(logFile.dir, logFile.fileName);
                if (!logFile.file.exists()) logFile.file.createNewFile();
                // Opened in append mode so messages add to any existing file for that day.
                logFile.stream = new FileOutputStream(logFile.file, true);
            } catch (IOException e) {
                // do nothing
            }
        }

        if (enabledPrefKey == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            enabledPrefKey = context.getString(R.string.pref_system_log);
            enabled = preferences.getBoolean(enabledPrefKey, false);
            preferences.registerOnSharedPreferenceChangeListener(prefListener);
        }

        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }

        this.handler = new Handler(handlerThread.getLooper());
    }

    public static void refreshEnabled(SharedPreferences preferences, String key) {
        // Only changes to the system log key update the flag; other preference changes are
        // ignored.
        if (key.equals(enabledPrefKey)) enabled = preferences.getBoolean(enabledPrefKey, false);
    }

    public final void logErrorWithCause(String subject, String msg, Throwable error) {
        // Checked on the calling thread, so a message is queued or discarded according to the
        // setting at the moment of the call.
        if (!enabled) return;

        if (error != null) this.enqueue(new Message("ERROR", subject, msg + " " + error.getMessage()));
        else this.enqueue(new Message("ERROR", subject, msg));
    }

    public final void logError(String subject, String msg) {
        if (!enabled) return;

        this.enqueue(new Message("ERROR", subject, msg));
    }

    public final void logInfo(String subject, String msg) {
        if (!enabled) return;

        this.enqueue(new Message("INFO", subject, msg));
    }

    private void enqueue(Message msg) {
        this.handler.post(() -> {
            // The timestamp is taken when the background thread writes, not when the log call was
            // made, so a long queue delays it.
            msg.timestamp = timestampFormat.format(Calendar.getInstance().getTime());

            LogFile currentFile = logFile;
            if (currentFile.stream != null) {
                try {
                    // Each message ends in CRLF and is flushed right away, so nothing waits in the
                    // stream's buffer.
                    currentFile.stream.write((msg + "\r\n").getBytes());
                    currentFile.stream.flush();
                } catch (IOException e) {
                    // do nothing
                }
            }
        });
    }
}
