package com.couchbase.lite.android;

/**
 * Stand-in for Couchbase Lite's AndroidContext: wraps the Android context handed to the Manager.
 * The in-memory store keeps nothing on disk, so the context is not used.
 */
public class AndroidContext {

    public AndroidContext(android.content.Context context) {
    }
}
