package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Push subscription of one device: the device id and the push tokens the server sends to.
 */
public class Subscribe {

    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("token")
    private String token;
    @SerializedName("firebaseToken")
    private String firebaseToken;

    public Subscribe(String deviceId, String token, String firebaseToken) {
        this.deviceId = deviceId;
        this.token = token;
        this.firebaseToken = firebaseToken;
    }

    /**
     * @return The deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return The token
     */
    public String getToken() {
        return token;
    }
}
