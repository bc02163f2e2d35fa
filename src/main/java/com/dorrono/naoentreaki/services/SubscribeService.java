/*
 * Retrofit 1 interface for push subscriptions keyed by device id. Each call is asynchronous and
 * returns through its Callback.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.Subscribe;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SubscribeService {
    /**
     * Returns a list, which may be empty, of subscriptions for the device.
     */
    @GET("/users/subscribe/{device_id}")
    void checkSubscribe(@Path("device_id") String deviceId, Callback<List<Subscribe>> callback);

    /**
     * Both values travel in the URL path, so the request carries no body.
     */
    @POST("/users/subscribe/{device_id}/{token_amazon}")
    void updateSubscribe(@Path("device_id") String deviceId, @Path("token_amazon") String tokenAmazon, Callback<Boolean> callback);

    /**
     * A Void callback means only success or failure matters.
     */
    @POST("/users/subscribe")
    void registerSubscribe(@Body Subscribe subscribe, Callback<Void> callback);
}
