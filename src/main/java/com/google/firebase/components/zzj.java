package com.google.firebase.components;

import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The view of the container given to one component. It hands out only the types that component
 * declared as dependencies.
 */
final class zzj implements ComponentContainer {
    private final ComponentContainer d;
    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;

    zzj(Component<?> component, ComponentContainer container) {
        Set<Class<?>> directTypes = new HashSet<>();
        Set<Class<?>> providerTypes = new HashSet<>();

        // Dependencies for which a() holds may be fetched directly through a(Class). All others
        // are available only as a Provider through b(Class).
        for (Dependency dependency : component.b) {
            if (dependency.a()) {
                directTypes.add(dependency.a);
            } else {
                providerTypes.add(dependency.a);
            }
        }
        // If the component publishes events, Publisher may be requested directly.
        if (!component.e.isEmpty()) {
            directTypes.add(Publisher.class);
        }
        this.a = Collections.unmodifiableSet(directTypes);
        this.b = Collections.unmodifiableSet(providerTypes);
        c = component.e;
        this.d = container;
    }

    @Override
    public final <T> T a(Class<T> type) {
        // Undeclared types are refused even when the container could supply them.
        if (!a.contains(type)) {
            throw new IllegalArgumentException(
                    String.format("Requesting %s is not allowed.", type));
        }

        T result = d.a(type);
        // Only Publisher is wrapped. Every other result is returned unchanged.
        if (!type.equals(Publisher.class)) {
            return result;
        }
        // Restrict the publisher to the component's published event types.
        return (T) new zza(c, (Publisher) result);
    }

    @Override
    public final <T> Provider<T> b(Class<T> type) {
        if (!b.contains(type)) {
            throw new IllegalArgumentException(
                    String.format("Requesting Provider<%s> is not allowed.", type));
        }

        // Provider requests are passed through without wrapping.
        return d.b(type);
    }

    static final class zza implements Publisher {
        private final Set<Class<?>> a;
        private final Publisher b;

        public zza(Set<Class<?>> allowedClasses, Publisher delegate) {
            this.a = allowedClasses;
            this.b = delegate;
        }
    }

}
