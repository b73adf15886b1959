/*
 * Shows the members of one group, passed in through the Intent extra "group", and lets the user
 * text all other members at once. The activity is both the screen and the presenter's
 * GroupDetailView. onCreate stores the group in the presenter and registers itself as the view,
 * onStart renders the members or an empty message, and onDestroy unregisters. Member updates are
 * posted to a main-looper handler so they can be called from any thread. The SMS menu builds a
 * semicolon-separated number list and opens an SMS app.
 */
package dk.dravavia.swanmobile.groupdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.group.Group;
import dk.dravavia.swanmobile.group.GroupMember;
import dk.dravavia.swanmobile.util.adapter.GroupMemberRecyclerAdapter;

import java.util.List;

public class GroupDetailActivity
        extends AppCompatActivity
        implements GroupDetailView {

    /**
     * Bound to the main looper so showMembers and showNoMembers can touch views even when called
     * from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GroupDetailPresenter presenter = new GroupDetailPresenter();

    GroupMemberRecyclerAdapter adapter;
    /**
     * Read once in onCreate from the pref_own_phone preference. It is handed to the adapter as
     * ownPhone and left out of the SMS recipients.
     */
    private String ownPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        this.ownPhone = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(this.getString(R.string.pref_own_phone), "");

        Intent intent = this.getIntent();
        // This is null if the extra is missing; the null checks in onStart and in the menu handler
        // then skip all member handling.
        Group group = intent.getParcelableExtra("group");
        this.presenter.group = group;

        // setup toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);

        //noinspection AndroidLintResourceType
        toolbar.setTitle(R.string.swanmobile);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setup recycler view
        RecyclerView membersRv = this.findViewById(R.id.groupMembersRv);
        membersRv.setLayoutManager(new LinearLayoutManager(this));
        membersRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        membersRv.setItemAnimator(new DefaultItemAnimator());

        this.adapter = new GroupMemberRecyclerAdapter();
        this.adapter.ownPhone = this.ownPhone;

        membersRv.setAdapter(this.adapter);

        // Registered after the adapter exists, because onStart, which follows onCreate, calls back
        // into this view and showMembers uses the adapter.
        this.presenter.view = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.sms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.smsMenu) {
            // Example: members with phones p1, p2 and p3, with ownPhone equal to p2, give
            // "p1;p3;", keeping the trailing separator.
            if (presenter.group != null && presenter.group.members != null) {
                // collect all other members' numbers, separated by ';'
                StringBuilder numbers = new StringBuilder();
                for (GroupMember member : presenter.group.members) {
                    // Uses exact string equality, so the same number written in another format is
                    // still included.
                    if (!ownPhone.equals(member.memberNo)) {
                        numbers.append(String.format("%s;", member.memberNo));
                    }
                }
                if (presenter.view != null) {
                    presenter.view.openSmsApp(numbers.toString());
                }
            }
            // Returns true even when no group is set, consuming the click without opening
            // anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen redraws the list from the group passed
        // in. A null group shows neither members nor the empty message.
        if (presenter.group != null) {
            List<GroupMember> members = presenter.group.members;
            if (members != null && members.size() > 0) {
                if (presenter.view != null) {
                    presenter.view.showMembers(presenter.group.members);
                }
            } else if (presenter.view != null) {
                presenter.view.showNoMembers();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so the presenter-side null checks stop further calls into this destroyed
        // activity.
        this.presenter.view = null;

        super.onDestroy();
    }

    @Override
    public final void showMembers(final List<GroupMember> members) {
        this.handler.post(() -> {
            // Removal is notified with the old size after clearing and before the new items are
            // added, so the adapter's item count matches each notification. For example, going
            // from 4 to 6 members reports 4 removed at 0, then 6 inserted at 0.
            int oldSize = adapter.members.size();
            adapter.members.clear();
            adapter.notifyItemRangeRemoved(0, oldSize);
            int newSize = members.size();
            adapter.members.addAll(members);
            adapter.notifyItemRangeInserted(0, newSize);
        });
    }

    @Override
    public final void showNoMembers() {
        this.handler.post(() -> {
            TextView membersTv = this.findViewById(R.id.membersTv);
            membersTv.setText(R.string.no_members_in_group);
        });
    }

    @Override
    public final void openSmsApp(final String numbers) {
        // ACTION_SENDTO with an smsto: URI has the system open an SMS app with the recipients
        // filled in. Unlike the other view methods, this runs directly on the calling thread.
        Intent sendSmsIntent = new Intent(Intent.ACTION_SENDTO);
        sendSmsIntent.setData(Uri.parse("smsto:" + numbers));
        this.startActivity(sendSmsIntent);
    }
}
