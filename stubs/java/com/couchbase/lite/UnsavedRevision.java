package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's UnsavedRevision: the new content of a document until save().
 */
public class UnsavedRevision {
    private final Document document;
    private Map<String, Object> properties = new HashMap<>();

    UnsavedRevision(Document document) {
        this.document = document;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    public void setUserProperties(Map<String, Object> userProperties) {
        this.properties = new HashMap<>(userProperties);
    }

    /**
     * Makes these properties the document's content.
     */
    public void save() throws CouchbaseLiteException {
        document.getDatabase().save(document, properties);
    }
}
