package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Emitter: takes the rows a view's map makes for a document.
 */
public interface Emitter {
    void emit(Object key, Object value);
}
