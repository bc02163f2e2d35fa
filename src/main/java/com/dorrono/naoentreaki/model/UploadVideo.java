package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * A video sent to the video host: its numeric id, the state of its processing and, once ready,
 * the url it is served at. No screen reads it yet; VideoBusiness only hands it to its callback.
 */
public class UploadVideo {

    @SerializedName("id")
    private int id;
    @SerializedName("state")
    private String state;
    @SerializedName("url")
    private String url;
}
