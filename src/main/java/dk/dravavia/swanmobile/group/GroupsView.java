/*
 * Callback surface the group callbacks drive: group lists and subscription changes arrive here,
 * while onServerError and onFailure come from CommCallback. Calls arrive on the presenter's callback
 * executor thread, not the main thread.
 */
package dk.dravavia.swanmobile.group;

import dk.dravavia.swanmobile.network.CommCallback;

import java.util.List;

public interface GroupsView extends CommCallback {

    /**
     * Shows all groups
     */
    void showGroups(List<Group> groups);

    /**
     * Shows that {@code group} has been unsubscribed from
     */
    void showUnsubscribed(Group group);

    /**
     * Shows that {@code group} has been subscribed to
     */
    void showSubscribed(Group group);

    void showActivationRequired();
}
