/*
 * Keeps event subscriptions keyed by event class. The three-argument a records a handler and the
 * executor it should run on; the two-argument form uses the executor given at construction.
 * a(Event) returns the handler-executor entries for the event's class, and the static a calls one
 * entry's handler with the event.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class zzf implements Publisher, Subscriber {
    @GuardedBy("this")
    public Queue<Event<?>> a;
    private final Executor defaultExecutor;
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
            new HashMap<>();

    zzf(Executor defaultExecutor) {
        this.a = new ArrayDeque<>();
        this.defaultExecutor = defaultExecutor;
    }

    public static final void a(Map.Entry<EventHandler<Object>, Executor> handlerEntry,
                               Event<?> event) {
        ((EventHandler) handlerEntry.getKey()).a(event);
    }

    public final synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(
            Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = handlerMap.get(event.a);

        if (handlers == null) {
            return Collections.emptySet();
        }
        // These entries are a live ConcurrentHashMap view, so iterating them after the lock is
        // released does not throw ConcurrentModificationException if handlers are added meanwhile.
        return handlers.entrySet();
    }

    @Override
    public final synchronized <T> void a(Class<T> type, Executor executor,
                                         EventHandler<? super T> handler) {
        Preconditions.a(type);
        Preconditions.a(handler);
        Preconditions.a(executor);

        // The per-class map is created on first subscription; subscribing the same handler again
        // replaces its executor instead of adding an entry.
        if (!handlerMap.containsKey(type)) {
            handlerMap.put(type, new ConcurrentHashMap<>());
        }


        handlerMap.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public final <T> void a(Class<T> type, EventHandler<? super T> handler) {
        a(type, defaultExecutor, handler);
    }

}
