package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of a user's replies, listed with the post it answers.
 */
public class UserReply {

    @SerializedName("post")
    private Post post;
    @SerializedName("body")
    private String body;
    @SerializedName("createdUtc")
    private String createdUtc;

    /**
     * @return The post replied to
     */
    public Post getPost() {
        return post;
    }

    /**
     * @return The body
     */
    public String getBody() {
        return body;
    }

    /**
     * @return The createdUtc
     */
    public String getCreatedUtc() {
        return createdUtc;
    }
}
