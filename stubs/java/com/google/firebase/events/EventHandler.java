package com.google.firebase.events;

/**
 * Stand-in for Firebase's EventHandler: receives the events it was subscribed to.
 */
public interface EventHandler<T> {
    void a(Event<T> event);
}
