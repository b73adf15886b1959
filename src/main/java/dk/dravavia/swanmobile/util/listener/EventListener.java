/*
 * A callback with no arguments that signals an event has happened.
 */
package dk.dravavia.swanmobile.util.listener;

public interface EventListener {
    void onEvent();
}
