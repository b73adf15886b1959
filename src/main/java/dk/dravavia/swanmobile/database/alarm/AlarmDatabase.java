/*
 * Opens a Couchbase Lite ForestDB database named alarms_database once and keeps it in a static
 * field. Each instance registers an alarms view keyed by every document's alarm_id. getFirstAlarm
 * rebuilds Alarm objects from all documents and returns the greatest of them. removeAlarmsById
 * purges documents through the view, and removeAlarm purges one document by its document id.
 * changed forwards any change event it receives to the optional listener.
 */
package dk.dravavia.swanmobile.database.alarm;

import android.support.annotation.Nullable;
import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;

import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.util.listener.EventListener;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Db for persistance of alarm meta data
 * model
 */
public class AlarmDatabase implements Database.ChangeListener {
    public static final String TAG = AlarmDatabase.class.getSimpleName();
    @Nullable public EventListener listener;
    /**
     * Shared by all instances, and the constructor opens it only while it is still null, so later
     * instances reuse the first connection.
     */
    public static Database database;
    /**
     * Calling compareTo with the arguments swapped reverses Alarm's natural order, so a sort with
     * it puts the greatest alarm first.
     */
    public static final Comparator<Alarm> comparator =
            (o1, o2) -> o2.compareTo(o1);
    public final Logger logger;

    public AlarmDatabase(Context context) {
        this.logger = new Logger(context);
        if (database == null) {
            try {
                DatabaseOptions options = new DatabaseOptions();
                options.setCreate(true);
                options.setStorageType(Database.FORESTDB_STORAGE);
                database = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS)
                        .openDatabase("alarms_database", options);
                logger.logInfo(TAG, "database created successfully");
            } catch (IOException e) {
                logger.logErrorWithCause(TAG, "Database manager creation fail", e);
            } catch (CouchbaseLiteException e) {
                logger.logErrorWithCause(TAG, "Database creation fail", e);
            }
        }

        @SuppressWarnings("ConstantConditions") View view = database.getView("alarms");
        // The map version "2" tells the view to rebuild its index when the map changes. Each row's
        // key is the document's alarm_id cast to Integer, and its value is the whole document.
        view.setMap((document, emitter) -> emitter.emit((Integer) document.get("alarm_id"), document), "2");
    }

    /**
     * Get the first alarm on alarms list
     * @return A alarm instance
     */
    @Nullable
    public final Alarm getFirstAlarm() {
        // An empty database returns null before any query runs, so alarms.get(0) is never reached
        // on an empty list.
        if (database.getDocumentCount() == 0) {
            return null;
        }
        try {
            final List<Alarm> alarms = new ArrayList<>();

            final Iterator<QueryRow> rows = database.createAllDocumentsQuery().run();
            QueryRow row;
            while (rows.hasNext()) {
                row = rows.next();
                //noinspection ConstantConditions
                alarms.add(new Alarm.Builder().fromMap(row.getDocument().getProperties()).build());
            }
            // Example: for alarms with A < B < C by compareTo, the list becomes C, B, A, and C is
            // returned.
            Collections.sort(alarms, comparator);

            // List is sorted in descending order
            return alarms.get(0);
        } catch (CouchbaseLiteException e) {
            logger.logErrorWithCause(TAG, "Get all alarms fail", e);
        } catch (ParseException e) {
            logger.logErrorWithCause(TAG, "Parsing alarm from map failed", e);
        }
        // Reached only after a query or parse failure, which is logged rather than thrown.
        return null;
    }

    /**
     * Get current amount fo alarm on list
     * @return alarm count
     */
    public static int getAlarmCount(){
        // Reads the static field set by the constructor, so at least one instance must have been
        // constructed before this is called.
        return database.getDocumentCount();
    }

    /**
     * Remove alarms from list based on id
     * @param id identifier
     */
    public final void removeAlarmsById(final int id) {
        try {
            //noinspection ConstantConditions
            Query query = database.getView("alarms").createQuery();
            Iterator<QueryRow> rows = query.run();
            QueryRow queryRow;
            while (rows.hasNext()) {
                queryRow = rows.next();
                // The key is unboxed to int for the comparison, and every row whose alarm_id
                // equals id is purged, so duplicate ids are all removed.
                if ((Integer) queryRow.getKey() == id) {
                    queryRow.getDocument().purge();
                }
            }
        } catch (CouchbaseLiteException e) {
            logger.logErrorWithCause(TAG, "Remove alarms fail", e);
        }
    }

    /**
     * Remove single alarm based on document id
     * @param id document id
     */
    public final void removeAlarm(String id){
        try {
            Document alarm = database.getExistingDocument(id);
            // An id with no document is skipped without any log.
            if (alarm != null) {
                alarm.purge();
            }
        }catch (CouchbaseLiteException e){
            logger.logErrorWithCause(TAG,"Remove alarm fail",e);
        }
    }

    @Override
    public void changed(Database.ChangeEvent event) {
        // With no listener set, change events are dropped.
        if (listener != null) {
            listener.onEvent();
        }
    }
}
