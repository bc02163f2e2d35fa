/*
 * Retrofit 1 interface that sends one vote as a JSON body and receives the server's reply as a
 * String.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.Vote;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface VoteService {
    @POST("/vote")
    void vote(@Body Vote vote, Callback<String> callback);
}
