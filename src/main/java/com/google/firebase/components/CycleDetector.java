/*
 * Orders components so that each comes after the components it directly depends on, and rejects
 * duplicate providers and dependency cycles. sort links one node per component along its
 * dependencies, then emits nodes that no unemitted node still depends on. That order runs
 * dependents-first, so it is reversed before returning.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CycleDetector {
    static List<Component<?>> sort(List<Component<?>> components) {
        Map<Class<?>, ComponentNode> nodes = new HashMap<>(components.size());

        for (Component<?> component : components) {
            ComponentNode node = new ComponentNode(component);
            for (Class<?> providedInterface : component.a) {
                // Each interface of a component maps to the same node, so a second component
                // naming any of them throws here.
                if (nodes.put(providedInterface, node) != null) {
                    throw new IllegalArgumentException(
                            String.format("Multiple components provide %s.", providedInterface));
                }
            }
        }

        for (ComponentNode node : nodes.values()) {
            for (Dependency dependency : node.component.b) {
                // Only dependencies with a() true become edges; the others, and any dependency no
                // component provides, leave the order unconstrained.
                if (dependency.a()) {
                    ComponentNode dependencyNode = nodes.get(dependency.a);
                    if (dependencyNode != null) {
                        node.dependencies.add(dependencyNode);
                        dependencyNode.dependents.add(node);
                    }
                }
            }
        }

        Set<ComponentNode> allNodes = new HashSet<>(nodes.values());

        Set<ComponentNode> fringe = getRoots(allNodes);
        List<Component<?>> orderedComponents = new ArrayList<>();
        while (!fringe.isEmpty()) {
            ComponentNode current = fringe.iterator().next();

            fringe.remove(current);

            orderedComponents.add(current.component);

            // Emitting current releases its dependencies, and one whose dependents set empties
            // joins the fringe. Example: A depends on B, so only A starts as a root; emitting A
            // empties B.dependents, B follows, giving [A, B], which is reversed to [B, A].
            for (ComponentNode reachableNode : current.dependencies) {
                reachableNode.dependents.remove(current);

                if (reachableNode.isRoot()) {
                    fringe.add(reachableNode);
                }
            }
        }
        // A shortfall means some nodes never lost all their dependents, as happens inside a cycle.
        if (orderedComponents.size() == components.size()) {
            Collections.reverse(orderedComponents);
            return orderedComponents;
        }
        List<Component<?>> dependencyCycle = new ArrayList<>();
        // Keeps nodes still holding both dependents and dependencies: the cycle members, plus any
        // node a cycle member depends on that itself has dependencies.
        for (ComponentNode node : allNodes) {
            if (!node.isRoot() && !node.dependencies.isEmpty()) {
                dependencyCycle.add(node.component);
            }
        }
        throw new DependencyCycleException(dependencyCycle);
    }

    private static Set<ComponentNode> getRoots(Set<ComponentNode> input) {
        Set<ComponentNode> roots = new HashSet<>();
        for (ComponentNode componentNode : input) {
            if (componentNode.isRoot()) {
                roots.add(componentNode);
            }
        }
        return roots;
    }

    static final class ComponentNode {
        final Component<?> component;
        final Set<ComponentNode> dependencies = new HashSet<>();
        /**
         * Dependents not yet emitted. This set shrinks during the sort, and isRoot() reports when
         * it is empty.
         */
        final Set<ComponentNode> dependents = new HashSet<>();

        ComponentNode(Component<?> component) {
            this.component = component;
        }


        final boolean isRoot() {
            return dependents.isEmpty();
        }


    }

}
