/*
 * Callback with two no-argument hooks: a server error, or a failure.
 */
package dk.dravavia.swanmobile.network;

public interface CommCallback {

    void onServerError();
    void onFailure();
}
