package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body that counts one share of a post.
 */
public class Share {

    @SerializedName("post")
    private String post;

    public Share(String post) {
        this.post = post;
    }
}
