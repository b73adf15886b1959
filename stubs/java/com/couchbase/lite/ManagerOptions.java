package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's ManagerOptions: the in-memory store has no manager settings.
 */
public class ManagerOptions {
}
