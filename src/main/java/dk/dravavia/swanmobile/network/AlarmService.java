/*
 * Declares two Retrofit POST calls for one client, selected by the uid path segment: one sends a
 * reply to an alarm, the other acknowledges an alarm.
 */
package dk.dravavia.swanmobile.network;

import dk.dravavia.swanmobile.network.model.AlarmAck;
import dk.dravavia.swanmobile.network.model.Response;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Alarm/call related Retrofit service interface.
 */
public interface AlarmService {

    /**
     * Both calls hand back the raw ResponseBody, leaving the caller to read it.
     */
    @POST("clients/{uid}/response")
    Call<ResponseBody> sendResponse(@Path("uid") final String uid, @Body final Response response);

    @POST("clients/{uid}/alarmack")
    Call<ResponseBody> sendAlarmAck(@Path("uid") final String uid, @Body final AlarmAck ack);
}
