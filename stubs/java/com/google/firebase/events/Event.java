package com.google.firebase.events;

/**
 * Stand-in for Firebase's Event: a payload published under its type.
 */
public class Event<T> {
    public final Class<T> a;
    public final T b;

    public Event(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }
}
