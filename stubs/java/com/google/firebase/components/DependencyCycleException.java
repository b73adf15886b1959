package com.google.firebase.components;

import java.util.List;

/**
 * Stand-in for Firebase's DependencyCycleException: components whose dependencies form a cycle.
 */
public class DependencyCycleException extends RuntimeException {

    public DependencyCycleException(List<Component<?>> components) {
        super("Dependency cycle detected: " + components);
    }
}
