/*
 * Declares four Retrofit calls on a client's resources, each keyed by the uid path segment:
 * activation with a phone status, registration with a token, deactivation, and acknowledging a
 * status.
 */
package dk.dravavia.swanmobile.network;

import dk.dravavia.swanmobile.network.model.PhoneStatus;
import dk.dravavia.swanmobile.network.model.Registration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Client/device related Retrofit service interface.
 */
public interface ClientService {

    @POST("clients/{uid}/activation")
    Call<ResponseBody> activate(@Path("uid") final String uid, @Body final PhoneStatus phoneStatus);

    @POST("clients/{uid}/registration")
    Call<ResponseBody> register(@Path("uid") final String uid, @Body final Registration registration);

    /**
     * Uses the same path as activate, but with HTTP DELETE and no request body.
     */
    @DELETE("clients/{uid}/activation")
    Call<ResponseBody> deactivate(@Path("uid") final String uid);

    /**
     * Sends the same PhoneStatus body type as activate, to a separate path.
     */
    @POST("clients/{uid}/statusack")
    Call<ResponseBody> acknowledgeStatus(@Path("uid") final String uid,
                                         @Body final PhoneStatus phoneStatus);
}
