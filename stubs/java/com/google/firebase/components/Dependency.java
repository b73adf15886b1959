package com.google.firebase.components;

/**
 * Stand-in for Firebase's Dependency: an interface a component needs.
 */
public final class Dependency {
    /**
     * The interface depended on.
     */
    final Class<?> a;
    /**
     * 1 when required, 0 when optional.
     */
    final int b;
    private final boolean c;

    /**
     * @param direct true when the instance is injected, false when a Provider of it is
     */
    public Dependency(Class<?> anInterface, int type, boolean direct) {
        this.a = anInterface;
        this.b = type;
        this.c = direct;
    }

    /**
     * Returns true when the dependency is injected directly rather than as a Provider.
     */
    final boolean a() {
        return c;
    }
}
