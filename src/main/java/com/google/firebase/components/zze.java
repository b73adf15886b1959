package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class zze {
    /**
     * Sorts the components so that dependencies come before the components that use them. Throws
     * IllegalArgumentException when two components provide the same interface, and
     * DependencyCycleException when a cycle blocks the sort.
     */
    static List<Component<?>> a(List<Component<?>> components) {
        Map<Class<?>, zza> nodes = new HashMap<>(components.size());

        for (Component<?> component : components) {
            zza node = new zza(component);
            for (Class<?> providedInterface : component.a) {
                // A component with several interfaces gets one node, stored under each of its
                // keys.
                if (nodes.put(providedInterface, node) != null) {
                    throw new IllegalArgumentException(
                            String.format("Multiple components provide %s.", providedInterface));
                }
            }
        }

        for (zza node : nodes.values()) {
            for (Dependency dependency : node.a.b) {
                // Only dependencies for which a() holds create edges, so the other dependencies
                // never cause a cycle.
                if (dependency.a()) {
                    zza dependencyNode = nodes.get(dependency.a);
                    // A dependency with no provider adds no edge here. The container checks it
                    // after sorting.
                    if (dependencyNode != null) {
                        node.b.add(dependencyNode);
                        dependencyNode.c.add(node);
                    }
                }
            }
        }

        // The map values repeat a node once per interface it provides. The set keeps each node
        // once.
        Set<zza> allNodes = new HashSet<>(nodes.values());

        Set<zza> fringe = a(allNodes);
        List<Component<?>> components2 = new ArrayList<>();
        // Nodes with no remaining dependents are emitted first, so the list fills from dependents
        // down to dependencies.
        while (!fringe.isEmpty()) {
            zza current = fringe.iterator().next();

            fringe.remove(current);

            components2.add(current.a);

            for (zza reachableNode : current.b) {
                reachableNode.c.remove(current);

                // A node joins the fringe once the last component depending on it has been
                // emitted.
                if (reachableNode.a()) {
                    fringe.add(reachableNode);
                }
            }
        }
        // Reversing the list puts dependencies first.
        if (components2.size() == components.size()) {
            Collections.reverse(components2);
            return components2;
        }
        List<Component<?>> dependencyCycle = new ArrayList<>();
        for (zza node : allNodes) {
            // A cycle member still has unemitted dependents and also depends on others.
            if (!node.a() && !node.b.isEmpty()) {
                dependencyCycle.add(node.a);
            }
        }
        throw new DependencyCycleException(dependencyCycle);
    }

    private static Set<zza> a(Set<zza> input) {
        Set<zza> roots = new HashSet<>();
        for (zza componentNode : input) {
            if (componentNode.a()) {
                roots.add(componentNode);
            }
        }
        return roots;
    }

    static final class zza {
        final Component<?> a;
        /**
         * The nodes this component depends on.
         */
        final Set<zza> b = new HashSet<>();
        /**
         * Dependents not yet emitted. This set shrinks during the sort, and a() reports when it is
         * empty.
         */
        final Set<zza> c = new HashSet<>();

        zza(Component<?> component) {
            this.a = component;
        }


        final boolean a() {
            return c.isEmpty();
        }


    }

}
