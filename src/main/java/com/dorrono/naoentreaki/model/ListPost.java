/*
 * Holds one page of posts deserialized by Gson, with next and prev cursors, a start position and
 * the ids of up- and down-voted items. On demand, the raw id arrays are turned into Vote objects
 * tagged Vote.UPVOTE or Vote.DOWNVOTE, keeping array order.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListPost {

    @SerializedName("data")
    private List<Post> posts;
    @SerializedName("next")
    private String next;
    @SerializedName("prev")
    private String previous;
    @SerializedName("startsPosition")
    private int startsPosition;
    /**
     * Both id arrays stay null when their keys are absent from the JSON; no getter here replaces
     * them with empty arrays.
     */
    @SerializedName("votedItems")
    private String[] votedItems;
    @SerializedName("downVotedItems")
    private String[] downVotedItems;


    /**
     * @return The posts
     */
    public List<Post> getPosts() {
        // Creates and keeps an empty list when the JSON had no data, so callers never get null and
        // items they add stay in this object.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        return posts;
    }

    /**
     * @param posts The posts
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * @return The next
     */
    public String getNext() {
        return next;
    }

    /**
     * @param next The next
     */
    public void setNext(String next) {
        this.next = next;
    }

    /**
     * @return The previous
     */
    public String getPrevious() {
        return previous;
    }

    /**
     * @param previous The prev
     */
    public void setPrevious(String previous) {
        this.previous = previous;
    }

    /**
     * @return The startsPosition
     */
    public int getStartsPosition() {
        return startsPosition;
    }

    /**
     * @param startsPosition The startsPosition
     */
    public void setStartsPosition(int startsPosition) {
        this.startsPosition = startsPosition;
    }

    public String[] getVotedItems() {
        return votedItems;
    }

    public Vote[] getVotedItemsAsVoteArray() {
        // There is no null check here, so votedItems must be set before calling. Index i maps to
        // votes[i]: ids a and b give two UPVOTE votes, a first, then b.
        Vote[] votes = new Vote[votedItems.length];

        for ( int i = 0; i < votes.length; i++ ) {
            votes[i] = new Vote(votedItems[i], Vote.UPVOTE);
        }

        return votes;
    }

    public List<Vote> getVotedItemsAsVoteList() {
        // Returns null rather than an empty list when no voted ids were read, so callers must
        // handle null.
        if ( votedItems == null ) {
            return null;
        }

        // Presized to the array length; an empty array yields an empty list.
        List<Vote> votes = new ArrayList<>(votedItems.length);
        for ( String upvote : votedItems ) {
            votes.add(new Vote(upvote, Vote.UPVOTE));
        }

        return votes;
    }

    public void setVotedItems(String[] votedItems) {
        this.votedItems = votedItems;
    }

    public String[] getDownVotedItems() {
        return downVotedItems;
    }

    public List<Vote> getDownVotedItemsAsVoteList() {
        // Mirrors getVotedItemsAsVoteList with Vote.DOWNVOTE, including the null return when the
        // array is absent.
        if ( downVotedItems == null ) {
            return null;
        }

        List<Vote> votes = new ArrayList<>(downVotedItems.length);
        for ( String downVote : downVotedItems ) {
            votes.add(new Vote(downVote, Vote.DOWNVOTE));
        }

        return votes;
    }

    public void setDownVotedItems(String[] downVotedItems) {
        this.downVotedItems = downVotedItems;
    }
}
