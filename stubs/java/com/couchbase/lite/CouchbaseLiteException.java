package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's CouchbaseLiteException: the checked error of store operations.
 */
public class CouchbaseLiteException extends Exception {
}
