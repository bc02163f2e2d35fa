/*
 * Retrofit 1 interface for video uploads and for checking an upload afterwards by its numeric id.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.UploadVideo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface VideoService {
    /**
     * Sends the file as the multipart part "file", with title and description in the query string;
     * the server answers with an UploadVideo.
     */
    @Multipart
    @POST("/upload")
    void upload(@Part("file") TypedFile file, @Query("title") String title, @Query("description") String description, Callback<UploadVideo> callback);

    /**
     * The id is an int here, unlike the String id used for GIFV lookups.
     */
    @GET("/upload/{id}")
    void get(@Path("id") int id, Callback<UploadVideo> callback);
}
