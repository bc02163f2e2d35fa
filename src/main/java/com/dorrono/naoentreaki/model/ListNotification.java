/*
 * Holds one page of notifications deserialized by Gson, with next and prev cursors, a start
 * position and voted item ids. Both lists are created lazily in their getters, so reads never
 * return null.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListNotification {

    @SerializedName("data")
    private List<Notification> data;
    @SerializedName("next")
    private String next;
    @SerializedName("prev")
    private String previous;
    /**
     * Stays 0 when the JSON omits startsPosition, since it is a primitive int.
     */
    @SerializedName("startsPosition")
    private int startsPosition;
    @SerializedName("votedItems")
    private List<String> votedItems;

    /**
     * @return The data
     */
    public List<Notification> getData() {
        // The new list is stored in the field, so items a caller adds through the returned list
        // are kept. After setData(null), the next read creates a fresh empty list.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(List<Notification> data) {
        this.data = data;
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

    public List<String> getVotedItems() {
        // Same lazy creation as getData, applied to the voted item ids.
        if (votedItems == null) {
            votedItems = new ArrayList<>();
        }
        return votedItems;
    }

    public void setVotedItems(List<String> votedItems) {
        this.votedItems = votedItems;
    }
}
