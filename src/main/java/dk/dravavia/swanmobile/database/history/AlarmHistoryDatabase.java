/*
 * Keeps a record of executed alarms in a Couchbase Lite database named alarm_history_database,
 * opened once and held in a static field that AlarmDbIntentService also uses. saveAlarm writes an
 * alarm's map as a new revision of the document with the alarm's document id, on a caller-supplied
 * executor. getAlarms reads every document back into Alarm objects. changed forwards change events
 * to the optional listener unless a cleanup is running.
 */
package dk.dravavia.swanmobile.database.history;

import android.content.Context;
import android.support.annotation.Nullable;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;

import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.util.listener.EventListener;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Db for persistance of executed alarm
 * meta data
 */
public class AlarmHistoryDatabase implements Database.ChangeListener {
    static final String TAG = AlarmHistoryDatabase.class.getSimpleName();
    public static Database database;
    final Logger logger;
    /**
     * Set by AlarmDbIntentService around its purge loop. It is volatile so that the write from the
     * service's worker thread is seen by the thread that calls changed.
     */
    static volatile boolean cleanupInProgress = false;
    @Nullable public EventListener listener;
    /**
     * Must be assigned before saveAlarm is called, or saveAlarm throws IllegalStateException.
     */
    @Nullable public ExecutorService executor;

    public AlarmHistoryDatabase(Context context) {
        this.logger = new Logger(context);
        if (database == null) {
            try {
                DatabaseOptions options = new DatabaseOptions();
                options.setCreate(true);
                options.setStorageType(Database.FORESTDB_STORAGE);
                database = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS)
                        .openDatabase("alarm_history_database", options);
                logger.logInfo(TAG, "successfully create alarm history database");
            } catch (IOException e) {
                logger.logErrorWithCause(TAG, "Database manager creation fail", e);
            } catch (CouchbaseLiteException e) {
                logger.logErrorWithCause(TAG, "Database creation fail", e);
            }
        }
    }

    /**
     * Save alarm
     * @param alarm - data object
     */
    public final void saveAlarm(final Alarm alarm){
        if (executor == null){
            throw new IllegalStateException("Executor service was not set");
        }

        // The write runs asynchronously, so the alarm may not be stored yet when saveAlarm
        // returns, and a failure is only logged.
        executor.execute(() -> {
            try {
                // Document id is the alarm's document id, so saving the same id again adds a new revision to
                // that document.
                Document document = database.getDocument(alarm.documentId);
                // The revision starts from the document's current revision. setUserProperties then
                // replaces its user properties with the alarm's map.
                UnsavedRevision data = document.createRevision();
                data.setUserProperties(alarm.toMap());
                data.save();
            } catch (CouchbaseLiteException e) {
                logger.logErrorWithCause(TAG, "Save alarm fail", e);
            }
        });
    }

    /**
     * Get all saved alarms
     * @return list of alarms
     */
    public final List<Alarm> getAlarms() {
        final List<Alarm> alarmList = new ArrayList<>();

        try {
            final Iterator<QueryRow> rows = database.createAllDocumentsQuery().run();
            QueryRow row;
            while (rows.hasNext()) {
                row = rows.next();
                //noinspection ConstantConditions
                alarmList.add(
                        new Alarm.Builder()
                                .fromMap(row.getDocument().getProperties())
                                .build());
            }
        } catch (CouchbaseLiteException e) {
            logger.logErrorWithCause(TAG, "Get all alarm fail", e);
            // After a failure, the alarms parsed before it are still returned, so the result can
            // be partial but is never null.
            return Collections.unmodifiableList(alarmList);
        } catch (ParseException | ClassCastException e) {
            logger.logErrorWithCause(TAG, "Parsing alarm from map failed", e);
            return Collections.unmodifiableList(alarmList);
        }
        return Collections.unmodifiableList(alarmList);
    }

    public static int getAlarmCount(){
        // Like AlarmDatabase.getAlarmCount, this needs an instance to have opened the static
        // database first.
        return database.getDocumentCount();
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        if (listener != null) {
            // skip notifying UI if cleaning up db
            if (!cleanupInProgress){
                listener.onEvent();
            }
        }
    }
}
