/*
 * Registration callbacks the main activity implements, besides CommCallback's results.
 */
package dk.dravavia.swanmobile.application;

import dk.dravavia.swanmobile.network.CommCallback;

public interface SwanMobileView extends CommCallback {

    void setRegistered(boolean registered);
}
