package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's View: maps each saved document to rows when queried. Nothing is
 * indexed, so the version is not used.
 */
public class View {
    private final Database database;
    Mapper mapper;

    View(Database database) {
        this.database = database;
    }

    public void setMap(Mapper mapper, String version) {
        this.mapper = mapper;
    }

    public Query createQuery() {
        return new Query(database, this);
    }
}
