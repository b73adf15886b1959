package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Stand-in for Firebase's lazy provider: makes the component's instance on the first get and
 * hands out that same instance afterwards.
 */
final class zzh<T> implements Provider<T> {
    private final ComponentFactory<T> a;
    private final ComponentContainer b;
    private T c;

    zzh(ComponentFactory<T> factory, ComponentContainer container) {
        this.a = factory;
        this.b = container;
    }

    @Override
    public final synchronized T get() {
        if (c == null) {
            c = a.a(b);
        }
        return c;
    }
}
