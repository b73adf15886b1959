package dk.dravavia.swanmobile.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO model class for exchanging responses with API.
 *
 * Instances of this class are immutable.
 */
public class Response {

    @SerializedName("AlarmNumber")
    private final int alarmNumber;

    @SerializedName("Response")
    private final String response;

    /**
     * The response text is sent as it is given, without checks.
     */
    public Response(final int alarmNumber, final String response) {
        this.alarmNumber = alarmNumber;
        this.response = response;
    }
}
