package com.dorrono.naoentreaki.model;

/**
 * One stored file as the image host answers an upload: where it is served and its size.
 */
public class UploadImage extends Image {

    public UploadImage(String url, int width, int height) {
        super(url, width, height);
    }

    /**
     * The same url and size as an Image, ready to be added to a post.
     */
    public Image toImage() {
        return new Image(getUrl(), getWidth(), getHeight());
    }
}
