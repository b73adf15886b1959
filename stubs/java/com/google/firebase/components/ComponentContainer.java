package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for Firebase's ComponentContainer: hands out the instances components provide.
 */
public interface ComponentContainer {

    /**
     * Returns the instance from the interface's provider, or null when it has none.
     */
    default <T> T a(Class<T> type) {
        Provider<T> provider = b(type);
        return provider == null ? null : provider.get();
    }

    /**
     * Returns the provider for the interface, or null when none.
     */
    <T> Provider<T> b(Class<T> type);
}
