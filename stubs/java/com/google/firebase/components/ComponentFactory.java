package com.google.firebase.components;

/**
 * Stand-in for Firebase's ComponentFactory: makes a component's instance.
 */
public interface ComponentFactory<T> {
    T a(ComponentContainer container);
}
