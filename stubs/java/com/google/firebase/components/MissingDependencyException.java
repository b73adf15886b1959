package com.google.firebase.components;

/**
 * Stand-in for Firebase's MissingDependencyException: a required dependency nobody provides.
 */
public class MissingDependencyException extends RuntimeException {

    public MissingDependencyException(String message) {
        super(message);
    }
}
