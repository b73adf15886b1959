package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Manager: opens in-memory databases that live as long as the
 * process. Every manager hands out the same database for the same name.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private static final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
    }

    /**
     * Returns the database with this name, created on first open.
     */
    public Database openDatabase(String name, DatabaseOptions options) throws CouchbaseLiteException {
        synchronized (databases) {
            Database database = databases.get(name);
            if (database == null) {
                database = new Database();
                databases.put(name, database);
            }
            return database;
        }
    }
}
