/*
 * Retrofit 1 interface that fetches the top topics; the section is fixed to "geral" in the path.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.ListTopic;

import retrofit.Callback;
import retrofit.http.GET;

public interface TopicService {
    @GET("/topic/top?section=geral")
    void listTopTopics(Callback<ListTopic> callback);
}
