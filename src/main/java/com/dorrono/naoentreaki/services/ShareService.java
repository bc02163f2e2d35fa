/*
 * Retrofit 1 interface that records a share on the server; the response body is taken as an
 * untyped Object.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.Share;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ShareService {
    @POST("/shares")
    void countShare(@Body Share share, Callback<Object> callback);
}
