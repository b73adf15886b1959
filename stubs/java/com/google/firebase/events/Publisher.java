package com.google.firebase.events;

/**
 * Stand-in for Firebase's Publisher: the components here only name it, so it declares nothing.
 */
public interface Publisher {
}
