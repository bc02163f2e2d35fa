/*
 * Holds one page of replies deserialized by Gson and lets the app grow it. addReply appends,
 * concatenate merges a later page, and removeChild, from RemoveFrom, deletes a reply. Unlike
 * votedItems, the data list is not created by its getter, only by addReply.
 */
package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;
import com.dorrono.naoentreaki.util.interfaces.RemoveFrom;

import java.util.ArrayList;
import java.util.List;

public class ListReply implements RemoveFrom {

    @SerializedName("data")
    private List<Reply> data;
    @SerializedName("next")
    private String next;
    @SerializedName("prev")
    private String previous;
    @SerializedName("votedItems")
    private List<String> votedItems;

    /**
     * @return The data
     */
    public List<Reply> getData() {
        // May return null when the JSON had no data and nothing was added. setPost, concatenate
        // and removeChild call getData and rely on it being non-null.
        return data;
    }

    /**
     * @param data The data
     */
    public void setData(List<Reply> data) {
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

    public List<String> getVotedItems() {
        if (votedItems == null) {
            votedItems = new ArrayList<>();
        }
        return votedItems;
    }

    public void setVotedItems(List<String> votedItems) {
        this.votedItems = votedItems;
    }

    public void addReply(Reply reply) {
        if (data == null) {
            data = new ArrayList<>();
        }

        data.add(reply);
    }

    /**
     * Stamps every reply on this page with the given post id, overwriting any value each reply
     * already had.
     */
    public void setPost(String postId) {

        for (Reply r : getData()) {
            r.setPost(postId);
        }
    }

    /**
     * Concatena os voteItems e as novas replies, sem repetição
     */
    public void concatenate(ListReply rList) {
        // Voted ids are appended without a duplicate check. Replies are added only when contains,
        // and so Reply.equals, finds no match, and new ones go to the end in rList order.
        getVotedItems().addAll(rList.getVotedItems());
        for (Reply r : rList.getData()) {
            if (!getData().contains(r)) {
                getData().add(r);
            }
        }

        // The cursor is replaced by rList's next even when that is null, so a later load continues
        // from the merged page rather than this one.
        setNext(rList.getNext());
    }

    @Override
    public void removeChild(Object child) {
        // Objects that are not a Reply are ignored; List.remove drops only the first equal reply.
        if (child instanceof Reply) {
            getData().remove(child);
        }
    }
}
