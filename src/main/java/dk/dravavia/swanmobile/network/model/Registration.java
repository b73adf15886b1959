package dk.dravavia.swanmobile.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A POJO model class for exchanging registration information with API.
 */
public class Registration {

    @SerializedName("DeviceType")
    private final int deviceType;

    @SerializedName("TokenId")
    private final String tokenId;

    public Registration(final String tokenId) {
        // The device type is always sent as 0.
        this.deviceType = 0;
        this.tokenId = tokenId;
    }
}
