package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * One stored file as the image host answers an upload: where it is served and its size.
 */
public class UploadImage {

    @SerializedName("url")
    private String url;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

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

    /**
     * The same url and size as an Image, ready to be added to a post.
     */
    public Image toImage() {
        return new Image(url, width, height);
    }
}
