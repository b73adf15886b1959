/*
 * Tests Logger and LogIntentService. Logger appends lines to the current day's file under the logs
 * directory of the external files dir, but only while pref_system_log is on. LogIntentService
 * deletes files older than seven days. logOf builds the expected path for a day a given number of
 * days back, with day, month and four-digit year separated by underscores.
 */
package dk.dravavia.swanmobile.logging;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getExternalFilesDir(null), "logs");

    private File logOf(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Moves the calendar back daysAgo days; 0 gives today's file.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new File(dir, "swanmobile_"
                + new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(day.getTime()) + ".log");
    }

    /** While pref_system_log is on, INFO and ERROR lines are appended to the day's file. */
    @Test
    public void appendsTimestampedLinesWhileEnabled() throws Exception {
        TestSupport.reset();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String key = app.getString(R.string.pref_system_log);
        // The preference is read on each call, so the "hidden" line, written while it is off, must
        // not appear in the file.
        preferences.edit().putBoolean(key, true).commit();
        Logger logger = new Logger(app);
        logger.logInfo("Subject", "first");
        preferences.edit().putBoolean(key, false).commit();
        logger.logInfo("Subject", "hidden");
        preferences.edit().putBoolean(key, true).commit();
        logger.logErrorWithCause("Subject", "second", new Exception("cause"));

        // Writes happen in the background, so this polls until the error line with its cause has
        // arrived.
        TestSupport.await(() -> read().contains("cause"));
        // Each line starts with the date, a colon and the time. Lines end in CRLF, and an error
        // line appends its cause's message after the text.
        String time = "\\d{4}-\\d\\d-\\d\\d: \\d\\d:\\d\\d:\\d\\d ";
        assertTrue(read(), read().matches(
                time + "INFO Subject: first\r\n" + time + "ERROR Subject: second cause\r\n"));
    }

    private String read() {
        try {
            return new String(Files.readAllBytes(logOf(0).toPath()));
        } catch (IOException e) {
            // A file that does not exist yet reads as empty, so the await keeps polling.
            return "";
        }
    }

    /** The cleanup keeps the logs of today and the six days before and deletes older ones. */
    @Test
    public void deletesLogsOlderThanSevenDays() throws Exception {
        dir.mkdirs();
        // Today and six days back must survive; seven and thirty days back must be deleted.
        for (int day : new int[] {0, 6, 7, 30}) {
            logOf(day).createNewFile();
        }
        Intent intent = new Intent(app, LogIntentService.class);
        // The cleanup runs on the test thread through a direct onHandleIntent call, so the file
        // checks follow right away.
        Robolectric.buildService(LogIntentService.class, intent).create().get().onHandleIntent(intent);

        assertTrue(logOf(0).exists());
        assertTrue(logOf(6).exists());
        assertFalse(logOf(7).exists());
        assertFalse(logOf(30).exists());
    }
}
