package com.couchbase.lite;

import java.util.Iterator;

/**
 * Stand-in for Couchbase Lite's Query: all documents, or the rows of a view.
 */
public class Query {
    private final Database database;
    private final View view;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    /**
     * Returns the rows as they are now; later changes to the store do not affect them.
     */
    public Iterator<QueryRow> run() throws CouchbaseLiteException {
        return database.rows(view).iterator();
    }
}
