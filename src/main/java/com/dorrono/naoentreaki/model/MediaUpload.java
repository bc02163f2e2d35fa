package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a media upload. The snake_case JSON keys map onto camelCase fields. The id is numeric,
 * and the thumbnail sizes stay 0 when absent.
 */
public class MediaUpload {


    @SerializedName("id")
    private int id;
    @SerializedName("gifv_url")
    private String gifvUrl;
    @SerializedName("gifv_id")
    private String gifvId;
    @SerializedName("thumb_url")
    private String thumbUrl;
    @SerializedName("thumb_width")
    private int thumbWidth;
    @SerializedName("thumb_height")
    private int thumbHeight;
    /**
     * The state is kept as the raw string from the server, with no mapping to constants.
     */
    @SerializedName("state")
    private String state;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The gifvUrl
     */
    public String getGifvUrl() {
        return gifvUrl;
    }

    /**
     * @param gifvUrl The gifv_url
     */
    public void setGifvUrl(String gifvUrl) {
        this.gifvUrl = gifvUrl;
    }

    /**
     * @return The gifvId
     */
    public String getGifvId() {
        return gifvId;
    }

    /**
     * @param gifvId The gifv_id
     */
    public void setGifvId(String gifvId) {
        this.gifvId = gifvId;
    }

    /**
     * @return The thumbUrl
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * @param thumbUrl The thumb_url
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * @return The thumbWidth
     */
    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * @param thumbHeight
     */
    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    /**
     * @return The thumbHeight
     */
    public int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * @param thumbWidth
     */
    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    /**
     * @return The state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(String state) {
        this.state = state;
    }

}
