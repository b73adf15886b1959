package dk.dravavia.swanmobile.util.listener;

/**
 * Listener for connectivity state changes.
 */
public interface NetworkStateListener {
    /**
     * Called only when connectivity flips, with the new state.
     */
    void onNetworkStateChanged(boolean connected);
}
