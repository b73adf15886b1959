/*
 * Callbacks by which the PIN check reports acceptance or rejection.
 */
package dk.dravavia.swanmobile.pin;

public interface PinView {

    void onSuccess();

    void onFailure();
}
