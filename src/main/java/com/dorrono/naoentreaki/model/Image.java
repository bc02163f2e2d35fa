package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a post, with its size in pixels. The gallery zoom reads the size to scale large
 * images down.
 */
public class Image {

    @SerializedName("url")
    private String url;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return The width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return The height
     */
    public int getHeight() {
        return height;
    }
}
