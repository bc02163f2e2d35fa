package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reason a post, reply or user can be reported for. The message is shown, the id is sent back.
 */
public class Reason {

    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }
}
