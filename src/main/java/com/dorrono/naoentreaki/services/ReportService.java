/*
 * Retrofit 1 interface for sending a report on content and for fetching the list of report reasons
 * the server accepts.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.Reason;
import com.dorrono.naoentreaki.model.Report;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface ReportService {
    @POST("/report/")
    void report(@Body Report report, Callback<String> callback);

    /**
     * Uses the same path as report, told apart only by the HTTP method.
     */
    @GET("/report/")
    void listReasons(Callback<List<Reason>> callback);
}
