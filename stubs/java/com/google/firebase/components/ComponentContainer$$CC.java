package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for Firebase's ComponentContainer default method: a(Class) through the container's
 * provider.
 */
public final class ComponentContainer$$CC {

    private ComponentContainer$$CC() {
    }

    /**
     * Returns the instance from the container's provider, or null when it has none.
     */
    public static <T> T a(ComponentContainer container, Class<T> type) {
        Provider<T> provider = container.b(type);
        return provider == null ? null : provider.get();
    }
}
