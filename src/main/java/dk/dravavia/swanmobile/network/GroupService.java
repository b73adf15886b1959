package dk.dravavia.swanmobile.network;

import dk.dravavia.swanmobile.group.Group;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Group related Retrofit service interface.
 */
public interface GroupService {

    /**
     * Fetches the groups available to the uid.
     */
    @GET("groups/{uid}")
    Call<List<Group>> getGroups(@Path("uid") final String uid);

    /**
     * Sends the chosen groups as the full body list.
     */
    @POST("groups/subscribe/{uid}")
    Call<ResponseBody> subscribeGroups(@Path("uid") final String uid, @Body List<Group> groups);

    /**
     * Same endpoint and body as subscribeGroups; used when a group is left.
     */
    @POST("groups/subscribe/{uid}")
    Call<ResponseBody> unsubscribeGroups(@Path("uid") final String uid, @Body List<Group> groups);
}
