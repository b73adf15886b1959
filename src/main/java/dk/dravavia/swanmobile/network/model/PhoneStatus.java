package dk.dravavia.swanmobile.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO model class for exchanging phone status information with API.
 */
public class PhoneStatus {

    /**
     * The JSON key names must match what the API expects; renaming a field is safe, but changing
     * an annotation is not.
     */
    @SerializedName("BatteryLevel")
    public final float batteryLevel;

    @SerializedName("GsmIdentity")
    public final String gsmIdentity;

    @SerializedName("PowerStatus")
    public final boolean powerStatus;

    @SerializedName("SignalStrength")
    public final String signalStrength;

    @SerializedName("SoftwareVersion")
    public final String softwareVersion;

    /**
     * Copies the builder's fields as they are at this moment; later builder changes do not affect
     * this instance.
     */
    public PhoneStatus(final Builder builder) {
        this.batteryLevel = builder.batteryLevel;
        this.gsmIdentity = builder.gsmIdentity;
        this.powerStatus = builder.powerStatus;
        this.signalStrength = builder.signalStrength;
        this.softwareVersion = builder.softwareVersion;
    }

    /**
     * {@link PhoneStatus} builder static inner class.
     */
    public static class Builder {

        public float batteryLevel;
        public String gsmIdentity;
        public boolean powerStatus;
        public String signalStrength;
        public String softwareVersion;

        /**
         * Returns a {@code PhoneStatus} built from the parameters previously set.
         *
         * @return a {@code PhoneStatus} built with parameters of this {@code PhoneStatus.Builder}
         */
        public final PhoneStatus build() {
            return new PhoneStatus(this);
        }
    }
}
