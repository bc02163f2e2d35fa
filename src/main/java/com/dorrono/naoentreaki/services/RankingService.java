/*
 * Retrofit 1 interface that loads rankings asynchronously, sorted by the order query value plus
 * any extra query parameters.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.ListRankings;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface RankingService {
    @GET("/ranking/")
    void listRanking(@Query("order") String order, @QueryMap Map<String, String> params, Callback<ListRankings> callback);
}
