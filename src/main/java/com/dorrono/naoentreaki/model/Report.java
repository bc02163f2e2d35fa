package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of a report: what is reported (type post, reply or user, and its id) and the chosen
 * reason's id.
 */
public class Report {

    @SerializedName("referenceId")
    private String referenceId;
    @SerializedName("reasonId")
    private String reasonId;
    @SerializedName("type")
    private String type;

    /**
     * @param referenceId The id of the reported post, reply or user
     */
    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * @param reasonId The id of the chosen Reason
     */
    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    /**
     * @param type post, reply or user
     */
    public void setType(String type) {
        this.type = type;
    }
}
