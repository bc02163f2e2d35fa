/*
 * Retrofit 1 interface for creating, listing and deleting replies, each call returning
 * asynchronously through its Callback.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.ListReply;
import com.dorrono.naoentreaki.model.Reply;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface ReplyService {
    /**
     * Returns the created Reply as the server stored it.
     */
    @POST("/reply/")
    void reply(@Body Reply reply, Callback<Reply> replyCallback);

    /**
     * Lists the replies of one post, which is passed as the "post" query value, with extra
     * parameters such as paging in params.
     */
    @GET("/reply")
    void listReplies(@Query("post") String post, @QueryMap Map<String, String> params, Callback<ListReply> callback);

    @DELETE("/reply")
    void delete(@QueryMap Map<String, String> params, Callback<String> callback);
}
