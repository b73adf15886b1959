package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for Firebase's ComponentContainer: hands out the instances components provide.
 */
public interface ComponentContainer {

    /**
     * Returns the instance provided for the interface.
     */
    <T> T a(Class<T> type);

    /**
     * Returns the provider for the interface, or null when none.
     */
    <T> Provider<T> b(Class<T> type);
}
