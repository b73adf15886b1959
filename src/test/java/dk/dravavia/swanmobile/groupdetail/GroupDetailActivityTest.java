/*
 * Tests the group details screen, opened with a Group that Gson parses from JSON shaped like the
 * server's. setUp configures 31415926 as the own phone, whose row hides the call and SMS icons.
 * assertStarted takes the next started activity and compares its action and data URI. The tests
 * cover the member rows, the dial and SMS intents, a member without a number and an empty group.
 */
package dk.dravavia.swanmobile.groupdetail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.group.Group;
import dk.dravavia.swanmobile.util.ui.GroupMemberViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.configure("31415926");
    }

    /** Opens the screen for a group as the groups list does, from the group sent by the server. */
    private GroupDetailActivity open(String members) {
        // members is inserted into the JSON array as it is, so an empty string gives a group
        // without members.
        Group group = new Gson().fromJson("{\"groupId\":\"Day\",\"isMember\":true,\"members\":[" + members + "]}", Group.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group", group);
        GroupDetailActivity activity = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private void assertStarted(String action, String data) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    /** Lists the members with call and SMS icons except for the own number; icons and menu open dialer and SMS app. */
    @Test
    public void listsMembersAndOpensDialerAndSms() {
        // The own number is second, so row 1 hides its icons and row 2 shows them.
        GroupDetailActivity activity = open("{\"memberNo\":\"20304050\"},{\"memberNo\":\"31415926\"},{\"memberNo\":\"40506070\"}");
        RecyclerView list = activity.findViewById(R.id.groupMembersRv);
        assertEquals(3, list.getChildCount());
        GroupMemberViewHolder own = (GroupMemberViewHolder) list.findViewHolderForAdapterPosition(1);
        GroupMemberViewHolder other = (GroupMemberViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("31415926", own.phoneTextView.getText().toString());
        assertEquals(View.GONE, own.callImageView.getVisibility());
        assertEquals(View.GONE, own.smsImageView.getVisibility());
        assertEquals(View.VISIBLE, other.callImageView.getVisibility());
        assertEquals(View.VISIBLE, other.smsImageView.getVisibility());

        other.callImageView.performClick();
        assertStarted(Intent.ACTION_DIAL, "tel:40506070");
        other.smsImageView.performClick();
        assertStarted(Intent.ACTION_SENDTO, "smsto:40506070");
        shadowOf(activity).clickMenuItem(R.id.smsMenu);
        // The SMS menu addresses every member except the own number, each followed by ";", which
        // gives "smsto:20304050;40506070;".
        assertStarted(Intent.ACTION_SENDTO, "smsto:20304050;40506070;");
    }

    /** A member without a number shows none, also in a row that showed another member before. */
    @Test
    public void memberWithoutNumberShowsNone() {
        RecyclerView list = open("{\"memberNo\":\"20304050\"},{}").findViewById(R.id.groupMembersRv);
        GroupMemberViewHolder row = (GroupMemberViewHolder) list.findViewHolderForAdapterPosition(0);
        // Rebinds row 0, which showed 20304050, to the member without a number, so stale text from
        // the earlier bind must be cleared.
        list.getAdapter().onBindViewHolder(row, 1);
        assertEquals("", row.phoneTextView.getText().toString());
        row.callImageView.performClick();
        // Without a number the call icon starts nothing, so no started activity is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An empty group shows the "no members" message and no rows. */
    @Test
    public void emptyGroupShowsNoMembers() {
        GroupDetailActivity activity = open("");
        assertEquals(activity.getString(R.string.no_members_in_group),
                ((TextView) activity.findViewById(R.id.membersTv)).getText().toString());
        // No rows are created for an empty group.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.groupMembersRv)).getChildCount());
    }
}
