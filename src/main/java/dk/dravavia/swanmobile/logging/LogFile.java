/*
 * Describes one day's log file. Its name is fixed at construction from dateFormat, while Logger
 * fills in the directory, the file and the append stream afterwards.
 */
package dk.dravavia.swanmobile.logging;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {

    private static final String TAG = LogFile.class.getSimpleName();

    final String fileName;
    File dir;
    File file;
    @Nullable FileOutputStream stream;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);

    public LogFile() {
        // The name has the form swanmobile_dd_MM_yyyy.log; LogIntentService matches file names
        // against the same dateFormat.
        this.fileName = String.format("swanmobile_%1$s.log", dateFormat.format(new Date()));
    }

}
