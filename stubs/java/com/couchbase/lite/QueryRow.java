package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's QueryRow: one row of a query result.
 */
public class QueryRow {
    private final Object key;
    private final Document document;

    QueryRow(Object key, Document document) {
        this.key = key;
        this.document = document;
    }

    public Object getKey() {
        return key;
    }

    public Document getDocument() {
        return document;
    }
}
