package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's Subscriber: subscribes handlers to an event type.
 */
public interface Subscriber {

    /**
     * Subscribes the handler, to be called on the given executor.
     */
    <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler);

    /**
     * Subscribes the handler, to be called on the default executor.
     */
    <T> void a(Class<T> type, EventHandler<? super T> handler);
}
