package com.couchbase.lite;

import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Mapper: a view's map, emitting rows for a document's properties.
 */
public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
