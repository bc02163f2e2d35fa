package com.dorrono.naoentreaki.model;

/**
 * Image shown for a post in the lists. The size lets the card keep the image's aspect ratio.
 */
public class Thumbnail extends Image {

    public Thumbnail(String url, int width, int height) {
        super(url, width, height);
    }

    /**
     * Last path segment of the url without its query, e.g. "http://h/files/a.png?w=1" gives
     * "a.png". A segment without an extension gets a timestamped ".jpg" name instead.
     */
    public String generateFileName() {
        String name = getUrl() == null ? "" : getUrl().replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name : System.currentTimeMillis() + ".jpg";
    }
}
