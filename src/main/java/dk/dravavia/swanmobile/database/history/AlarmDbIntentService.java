/*
 * Trims the alarm history to 50 documents on the IntentService's worker thread. Each handled
 * intent counts how many documents exceed 50 and purges that many, in the order the all-documents
 * query returns them. While the purge runs, cleanupInProgress makes AlarmHistoryDatabase.changed
 * suppress listener events. The flag is reset in finally, even when the query fails.
 */
package dk.dravavia.swanmobile.database.history;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.QueryRow;

import java.util.Iterator;

/**
 * Background service for performing
 * db operation without affecting the user experience
 */
public class AlarmDbIntentService extends IntentService {
    private static final String TAG = AlarmDbIntentService.class.getSimpleName();

    public AlarmDbIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Constructed first so that the shared static database is open before getAlarmCount and
        // the query use it.
        AlarmHistoryDatabase database =
                new AlarmHistoryDatabase(getApplicationContext());

        // keep at most 50 alarms in the history
        int count = AlarmHistoryDatabase.getAlarmCount() - 50;
        if (count > 0) {
            try {
                AlarmHistoryDatabase.cleanupInProgress = true;
                final Iterator<QueryRow> rows = AlarmHistoryDatabase.database
                        .createAllDocumentsQuery()
                        .run();
                QueryRow row;
                // Example: 53 documents give count 3, so the first three rows are purged and the
                // count check then stops the loop.
                while (rows.hasNext() && count != 0) {
                    row = rows.next();
                    row.getDocument().purge();
                    count--;
                }
                database.logger.logInfo(AlarmHistoryDatabase.TAG, "alarm history cleanup successful");
            } catch (CouchbaseLiteException e) {
                database.logger.logErrorWithCause(AlarmHistoryDatabase.TAG, "Get all alarms fail", e);
            } finally {
                AlarmHistoryDatabase.cleanupInProgress = false;
            }
        }
    }
}
