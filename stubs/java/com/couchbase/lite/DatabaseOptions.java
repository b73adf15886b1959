package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's DatabaseOptions: the in-memory store always creates a missing
 * database and has a single storage kind, so both settings are accepted and not used.
 */
public class DatabaseOptions {

    public void setCreate(boolean create) {
    }

    public void setStorageType(String storageType) {
    }
}
