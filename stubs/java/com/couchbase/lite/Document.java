package com.couchbase.lite;

import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Document: one document of the in-memory store.
 */
public class Document {
    private final Database database;
    private final String id;
    /**
     * The saved properties including "_id", null while unsaved or after a purge.
     */
    Map<String, Object> properties;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the saved properties (read-only, with "_id"), or null when nothing is saved.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this);
    }

    /**
     * Removes the document from the store.
     */
    public void purge() throws CouchbaseLiteException {
        database.purge(this);
    }

    Database getDatabase() {
        return database;
    }
}
