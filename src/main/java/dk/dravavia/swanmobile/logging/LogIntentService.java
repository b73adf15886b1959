/*
 * Deletes log files in Logger's "logs" directory whose names contain none of the seven
 * dates from today back, each formatted with LogFile.dateFormat.
 */
package dk.dravavia.swanmobile.logging;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LogIntentService extends IntentService {

    private static final String TAG = LogIntentService.class.getSimpleName();

    String[] recentDates;

    public LogIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Calendar cal = new GregorianCalendar();
        // The calendar moves back one day after each format, so recentDates is filled newest
        // first, from today back to six days ago. The array is rebuilt on each intent and
        // read by the filter in deleteOldLogs.
        this.recentDates = new String[7];
        for (int i = 0; i < 7; i++) {
            this.recentDates[i] = LogFile.dateFormat.format(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        this.deleteOldLogs(new File(this.getExternalFilesDir(null), "logs"));
    }

    private void deleteOldLogs(File dir) {
        // The filter keeps a file if its name contains any recent date. Every other name,
        // including names that do not follow the log naming pattern, is selected for deletion.
        File[] oldFiles = dir.listFiles((parent, name) -> {
            for (String recentDate : recentDates) {
                if (name.contains(recentDate)) {
                    return false;
                }
            }

            return true;
        });

        for (File oldFile : oldFiles) {
            oldFile.delete();
        }
    }
}
