package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Maps each provided interface to its provider. Built once in the constructor and never changed
 * afterwards.
 */
public final class zzd implements ComponentContainer {
    private final Map<Class<?>, zzh<?>> providers = new HashMap<>();
    public final zzf b;
    public final List<Component<?>> a;

    public zzd(Executor defaultEventExecutor,
               Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        b = new zzf(defaultEventExecutor);

        List<Component<?>> allComponents = new ArrayList<>();

        allComponents.add(Component.a(b, zzf.class, Subscriber.class,
                Publisher.class));
        // Collect all components from all component registrars.
        for (ComponentRegistrar registrar : registrars) {
            allComponents.addAll(registrar.getComponents());
        }
        // Add additional components.
        Collections.addAll(allComponents, additionalComponents);

        // Sort components so that dependencies come first.
        a = Collections.unmodifiableList(CycleDetector.sort(allComponents));

        // Every provider is registered before the check below runs, because that check looks an
        // interface up in the full map.
        for (Component<?> component : a) {
            register(component);
        }

        // Construction fails with MissingDependencyException only for dependencies whose b is 1
        // and that no component provides. Other dependencies may stay unprovided.
        validateDependencies();
    }

    /**
     * Returns a Provider<T> for the given class.
     */
    @Override
    public final <T> Provider<T> b(Class<T> type) {
        Preconditions.a(type, "Null interface requested.");
        // Returns null for an interface that no component provides. The cast is unchecked.
        return (Provider<T>) providers.get(type);
    }

    /**
     * Registers a component i.e. so that it's provided interfaces are available.
     */
    private <T> void register(Component<T> component) {
        // One zzh is shared by every interface the component lists, so a request under any of them
        // reaches the same object. CycleDetector has already rejected two components listing the same
        // interface, so no put here overwrites another component's entry.
        zzh<T> provider =
                new zzh<>(component.d, new RestrictedComponentContainer(component, this));

        for (Class<? super T> intf : component.a) {
            providers.put(intf, provider);
        }
    }

    private void validateDependencies() {
        for (Component<?> component : a) {
            for (Dependency dependency : component.b) {
                if (dependency.b == 1 && !providers.containsKey(dependency.a)) {
                    throw new MissingDependencyException(
                            String.format("Unsatisfied dependency for component %s: %s",
                                    component, dependency.a));
                }
            }
        }
    }

}
