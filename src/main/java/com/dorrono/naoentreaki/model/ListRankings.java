package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the ranking, with the link to the next page.
 */
public class ListRankings {

    @SerializedName("data")
    private List<Ranking> data;
    @SerializedName("next")
    private String next;

    /**
     * @return The data, null when the response had none
     */
    public List<Ranking> getData() {
        return data;
    }

    /**
     * @return The next
     */
    public String getNext() {
        return next;
    }
}
