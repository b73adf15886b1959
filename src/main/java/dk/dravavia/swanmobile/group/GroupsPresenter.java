/*
 * Holds the state for the group list: an optional view, the group service, the logger, ownPhone
 * and the last fetched groups. The GroupsPresenter$1 to $3 callbacks read and update this state.
 */
package dk.dravavia.swanmobile.group;

import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.GroupService;
import dk.dravavia.swanmobile.status.StatusPresenter;

import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupsPresenter {

    static final String TAG = GroupsPresenter.class.getSimpleName();

    @Nullable
    GroupsView view;
    public GroupService groupService;

    Logger logger;

    @Nullable
    public String ownPhone;

    List<Group> groups;

    /**
     * Each presenter builds its own single-thread callback executor. Its Retrofit callbacks
     * therefore run one at a time, in order, on that thread rather than on the main thread.
     */
    public final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .client(BasicAuthOkHttpClient.getClient())
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Requests the groups of the own phone, or shows that activation is required.
     */
    public final void startInitialRequest() {
        if (!StatusPresenter.isActivated()) {
            if (view != null) {
                view.clearGroups();
            }
            return;
        }
        groupService.getGroups(ownPhone).enqueue(new GroupsPresenter$1(this));
    }

    /**
     * Sends the groups, in which {@code group} is now a member.
     */
    public final void onSubscribeGroup(Group group) {
        groupService.subscribeGroups(ownPhone, groups).enqueue(new GroupsPresenter$2(this, group));
    }

    /**
     * Sends the groups, in which {@code group} is no longer a member.
     */
    public final void onUnsubscribeGroup(Group group) {
        groupService.subscribeGroupsAlt(ownPhone, groups).enqueue(new GroupsPresenter$3(this, group));
    }
}
