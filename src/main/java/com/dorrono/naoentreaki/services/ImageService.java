/*
 * Retrofit 1 interface for image and GIFV media endpoints; each call is asynchronous and delivers
 * its parsed result to the given Callback.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.MediaUpload;
import com.dorrono.naoentreaki.model.UploadImage;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public interface ImageService {
    /**
     * The caller assembles the multipart body, which may hold several files, and the server
     * answers with one UploadImage per upload.
     */
    @POST("/upload")
    void upload(@Body MultipartTypedOutput files, Callback<List<UploadImage>> callback);

    /**
     * Sends the file as a multipart part named "file", while title and description go in the query
     * string, not in the body.
     */
    @Multipart
    @POST("/gifv")
    void uploadGifV(@Part("file") TypedFile file, @Query("title") String title, @Query("description") String description, Callback<MediaUpload> callback);

    /**
     * Looks up a GIFV upload by its id, for example to check it after uploadGifV.
     */
    @GET("/gifv/{id}")
    void getGifV(@Path("id") String id, Callback<MediaUpload> callback);
}
