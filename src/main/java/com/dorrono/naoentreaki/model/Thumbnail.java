package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * Image shown for a post in the lists. The size lets the card keep the image's aspect ratio.
 */
public class Thumbnail {

    @SerializedName("url")
    private String url;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public Thumbnail(String url, int width, int height) {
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

    /**
     * Last path segment of the url without its query, e.g. "http://h/files/a.png?w=1" gives
     * "a.png". A segment without an extension gets a timestamped ".jpg" name instead.
     */
    public String generateFileName() {
        String name = url == null ? "" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name : System.currentTimeMillis() + ".jpg";
    }
}
