/*
 * Operations GroupDetailActivity offers its presenter: listing members, showing the empty-group
 * message and opening an SMS app for a semicolon-separated number list.
 */
package dk.dravavia.swanmobile.groupdetail;

import dk.dravavia.swanmobile.group.GroupMember;

import java.util.List;

public interface GroupDetailView {

    /**
     * Shows the members of this group in the RecyclerView
     */
    void showMembers(List<GroupMember> members);

    /**
     * Shows the no members in group message
     */
    void showNoMembers();

    /**
     * Opens the SMS app addressed to the numbers in {@code numbers}
     */
    void openSmsApp(String numbers);
}
