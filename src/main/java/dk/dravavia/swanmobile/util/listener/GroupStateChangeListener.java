package dk.dravavia.swanmobile.util.listener;

import dk.dravavia.swanmobile.group.Group;

/**
 * Listens for state changes of a {@link Group}; for example,
 * when a group membership has changed.
 */

public interface GroupStateChangeListener {
    /**
     * Called with the group whose state changed, after the change has been applied.
     */
    void onGroupStateChanged(Group group);
}
