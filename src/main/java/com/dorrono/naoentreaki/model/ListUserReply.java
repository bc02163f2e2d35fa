package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user's replies, with the link to the next page.
 */
public class ListUserReply {

    @SerializedName("data")
    private List<UserReply> replies;
    @SerializedName("next")
    private String next;

    /**
     * @return The replies; an empty list, kept, when the response had none
     */
    public List<UserReply> getReplies() {
        if (replies == null) {
            replies = new ArrayList<>();
        }
        return replies;
    }

    /**
     * @return The next
     */
    public String getNext() {
        return next;
    }
}
