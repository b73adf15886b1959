/*
 * Gives one component a view of the container that hands out only what that component declared.
 * The constructor splits its dependencies into types it may request directly (a() true) and types
 * it may request only as a Provider, and allows Publisher directly when the component lists
 * published events. a and b check the requested type against the matching set before delegating,
 * and a wraps a Publisher in RestrictedPublisher holding the component's event types.
 */
package com.google.firebase.components;

import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RestrictedComponentContainer implements ComponentContainer {
    private final ComponentContainer delegateContainer;
    private final Set<Class<?>> allowedDirectInterfaces;
    private final Set<Class<?>> allowedProviderInterfaces;
    private final Set<Class<?>> allowedPublishedEvents;

    RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
        Set<Class<?>> directTypes = new HashSet<>();
        Set<Class<?>> providerTypes = new HashSet<>();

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
        // Unmodifiable views, so callers of this container cannot widen what it allows.
        this.allowedDirectInterfaces = Collections.unmodifiableSet(directTypes);
        this.allowedProviderInterfaces = Collections.unmodifiableSet(providerTypes);
        allowedPublishedEvents = component.e;
        this.delegateContainer = container;
    }

    @Override
    public final <T> T a(Class<T> type) {
        // A type declared only as a Provider dependency is refused here, and a direct-only type is
        // refused in b.
        if (!allowedDirectInterfaces.contains(type)) {
            throw new IllegalArgumentException(
                    String.format("Requesting %s is not allowed.", type));
        }

        T result = delegateContainer.a(type);
        if (!type.equals(Publisher.class)) {
            return result;
        }
        // Restrict the publisher to the component's published event types.
        return (T) new RestrictedPublisher(allowedPublishedEvents, (Publisher) result);
    }

    @Override
    public final <T> Provider<T> b(Class<T> type) {
        if (!allowedProviderInterfaces.contains(type)) {
            throw new IllegalArgumentException(
                    String.format("Requesting Provider<%s> is not allowed.", type));
        }

        return delegateContainer.b(type);
    }

    /**
     * Holds the component's own event set, assigned without copying, together with the publisher
     * the delegate returned.
     */
    static final class RestrictedPublisher implements Publisher {
        private final Set<Class<?>> allowedPublishedEvents;
        private final Publisher delegate;

        public RestrictedPublisher(Set<Class<?>> allowedClasses, Publisher delegate) {
            this.allowedPublishedEvents = allowedClasses;
            this.delegate = delegate;
        }
    }

}
