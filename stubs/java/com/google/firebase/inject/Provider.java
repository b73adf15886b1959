package com.google.firebase.inject;

/**
 * Stand-in for Firebase's Provider: hands out an instance of T on request.
 */
public interface Provider<T> {
    T get();
}
