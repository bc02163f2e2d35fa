package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Something another user did to the logged-in user's content: who did it, what (for example
 * "reply", "reply-response", "mention-reply" or "vote"), on which post and when.
 */
public class Notification {

    @SerializedName("who")
    private User who;
    @SerializedName("what")
    private String what;
    @SerializedName("post")
    private Post post;
    @SerializedName("createdUtc")
    private String createdUtc;

    /**
     * @return The user who acted
     */
    public User getWho() {
        return who;
    }

    /**
     * @return The action taken
     */
    public String getWhat() {
        return what;
    }

    /**
     * @return The post acted on
     */
    public Post getPost() {
        return post;
    }

    /**
     * @return The createdUtc
     */
    public String getCreatedUtc() {
        return createdUtc;
    }
}
