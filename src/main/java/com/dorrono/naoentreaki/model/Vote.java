/*
 * Describes one vote on a post or a reply, which Gson maps to the keys item, vote and type; the
 * vote value is 1 for up, -1 for down and 0 to remove.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

public class Vote {

    public static final int REMOVE_VOTE = 0;
    public static final int UPVOTE = 1;
    public static final int DOWNVOTE = -1;

    public static final String TYPE_REPLY ="reply";
    public static final String TYPE_POST = "post";

    @SerializedName("item")
    private String item;

    @SerializedName("vote")
    private int vote;

    @SerializedName("type")
    private String type;

    /**
     * Chains to the fuller constructors, so new Vote(id) is an upvote of type post.
     */
    public Vote(String item) {
        this(item, UPVOTE);
    }

    public Vote(String item, int voteType) {
        this(item, voteType, TYPE_POST);
    }

    public Vote(String item, int voteType, String type) {
        this.item = item;
        this.vote = voteType;
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
