/*
 * Holds the state for the group list: an optional view, the group service, the logger, ownPhone
 * and the last fetched groups. The GroupsPresenter$1 to $3 callbacks read and update this state.
 */
package dk.dravavia.swanmobile.group;

import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.GroupService;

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

}
