package dk.dravavia.swanmobile.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO model class for exchanging alarm information with API.
 *
 * Instances of this class are immutable.
 */
public class AlarmAck {

    /**
     * Serialized by Gson reflection, so the field is written even though it has no getter.
     */
    @SerializedName("AlarmNumber")
    private final int alarmNumber;

    public AlarmAck(final int alarmNumber) {
        this.alarmNumber = alarmNumber;
    }
}
