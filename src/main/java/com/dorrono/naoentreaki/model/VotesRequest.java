package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body asking which of the given items (of one type, post or reply) the caller voted on.
 */
public class VotesRequest {

    @SerializedName("type")
    private String type;
    @SerializedName("items")
    private List<String> items;

    public VotesRequest(String type, List<String> items) {
        this.type = type;
        this.items = items;
    }
}
