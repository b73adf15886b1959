/*
 * Holds the group being shown and its optional view; GroupDetailActivity sets and reads both
 * fields directly.
 */
package dk.dravavia.swanmobile.groupdetail;

import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.group.Group;

public class GroupDetailPresenter {

    @Nullable
    GroupDetailView view;

    @Nullable
    Group group;

    public GroupDetailPresenter() {

    }
}
