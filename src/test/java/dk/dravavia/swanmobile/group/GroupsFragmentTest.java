/*
 * Tests the groups tab of SwanMobileActivity against the test server. It covers the activation
 * gate, the list of groups, subscribing and unsubscribing through a row's checkbox, opening group
 * details, and a failed subscription. Activation is the static StatusPresenter.activated, set by
 * reflection before the activity starts. openGroups starts the activity, selects the tab, runs the
 * main looper and returns the fragment's root view as the RecyclerView. green() compares a row
 * icon's colour filter with a SRC_ATOP dark_green filter, so a subscribed row is one whose filter
 * equals that.
 */
package dk.dravavia.swanmobile.group;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.groupdetail.GroupDetailActivity;
import dk.dravavia.swanmobile.status.StatusPresenter;
import dk.dravavia.swanmobile.util.ui.GroupViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    private ApiServer server;
    private SwanMobileActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.prepare(80, 0);
        TestSupport.configure(TestSupport.PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView openGroups() {
        activity = Robolectric.setupActivity(SwanMobileActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.groups);
        shadowOf(activity.getMainLooper()).idle();
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameCl).getView();
    }

    private GroupViewHolder row(RecyclerView list, int i) {
        return (GroupViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    private boolean green(GroupViewHolder row) {
        int color = activity.getResources().getColor(R.color.dark_green, null);
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                .equals(row.nameTextView.getCompoundDrawables()[0].getColorFilter());
    }

    private boolean snackbar(int text) {
        return activity.getString(text).equals(TestSupport.snackbar(activity));
    }

    /** Lists the own phone's groups, subscribes and unsubscribes one with the row's colour following, opens its details. */
    @Test
    public void listsSubscribesUnsubscribesAndOpensDetails() throws Exception {
        // Without this flag the fragment shows the activation-required snackbar and loads nothing,
        // as requiresActivation checks.
        TestSupport.setStatic(StatusPresenter.class, "activated", true);
        RecyclerView list = openGroups();
        // The server supplies three groups; row 0 is "Day" and row 1 is "Night", whose first
        // member is 40506070.
        TestSupport.await(() -> list.getChildCount() == 3);
        assertEquals("Day", row(list, 0).nameTextView.getText().toString());
        assertFalse(row(list, 0).subscribedCheckBox.isChecked() || green(row(list, 0)));

        row(list, 0).subscribedCheckBox.performClick();
        // Polls until both the server membership and the row colour have changed, since both
        // update asynchronously.
        TestSupport.await(() -> server.groups.get("Day").contains(TestSupport.PHONE) && green(row(list, 0)));
        // Only the clicked group changes.
        assertFalse(server.groups.get("Night").contains(TestSupport.PHONE));

        row(list, 0).subscribedCheckBox.performClick();
        TestSupport.await(() -> !server.groups.get("Day").contains(TestSupport.PHONE) && !green(row(list, 0)));

        // A click on the name, not the checkbox, opens the details of the row's group, Night.
        row(list, 1).nameTextView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), started.getComponent().getClassName());
        Group group = started.getParcelableExtra("group");
        assertEquals("Night", group.groupId);
        assertEquals("40506070", group.members.get(0).memberNo);
    }

    /** Without activation no groups are requested; the activation-required snackbar shows instead. */
    @Test
    public void requiresActivation() throws Exception {
        RecyclerView list = openGroups();
        TestSupport.await(() -> snackbar(R.string.activation_required));
        assertEquals(0, list.getChildCount());
    }

    /** A subscription the server never receives shows the network error and leaves the row red. */
    @Test
    public void failedSubscribeShowsNetworkError() throws Exception {
        TestSupport.setStatic(StatusPresenter.class, "activated", true);
        RecyclerView list = openGroups();
        TestSupport.await(() -> list.getChildCount() == 3);
        // The server is stopped after the list has loaded, so only the subscription request fails.
        server.stop();
        row(list, 2).subscribedCheckBox.performClick();
        TestSupport.await(() -> snackbar(R.string.network_error));
        assertFalse(green(row(list, 2)));
    }
}
