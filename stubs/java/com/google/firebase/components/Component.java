package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's Component: what a component provides, needs and publishes, and the
 * factory making its instance.
 */
public final class Component<T> {
    /**
     * The interfaces provided.
     */
    final Set<Class<? super T>> a;
    /**
     * The dependencies.
     */
    final Set<Dependency> b;
    final ComponentFactory<T> d;
    /**
     * The event types published.
     */
    final Set<Class<?>> e;

    public Component(Set<Class<? super T>> interfaces, Set<Dependency> dependencies,
                     ComponentFactory<T> factory, Set<Class<?>> publishedEvents) {
        this.a = Collections.unmodifiableSet(new HashSet<>(interfaces));
        this.b = Collections.unmodifiableSet(new HashSet<>(dependencies));
        this.d = factory;
        this.e = Collections.unmodifiableSet(new HashSet<>(publishedEvents));
    }

    /**
     * Returns a component that hands out the given instance under each of the interfaces.
     */
    @SafeVarargs
    public static <T> Component<T> a(T instance, Class<T> anInterface,
                                     Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new HashSet<>(Arrays.asList(additionalInterfaces));
        interfaces.add(anInterface);
        return new Component<>(interfaces, Collections.emptySet(), container -> instance,
                Collections.emptySet());
    }

    @Override
    public String toString() {
        return "Component<" + a + ">";
    }
}
