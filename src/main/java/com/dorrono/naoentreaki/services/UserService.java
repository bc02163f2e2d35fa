/*
 * Retrofit 1 interface for user endpoints: authorization, account creation, profile lookup, vote
 * lists, a user's posts and replies, and notifications. Each method is asynchronous and delivers
 * its result to the Callback passed last. Requests that need a logged-in user, such as
 * getLoggedUserInfo and listNotifications, name no user in the URL.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.ListNotification;
import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.model.ListUserReply;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.model.VotesRequest;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface UserService {
    /**
     * Trades the credentials in Authorization for an Authorized result.
     */
    @POST("/users/authorize")
    void authorize(@Body Authorization authorization, Callback<Authorized> callback);

    @POST("/users/")
    void create(@Body User user, Callback<Object> callback);

    @GET("/users/{nick}/")
    void getUserInfo(@Path("nick") String nick, Callback<User> callback);

    /**
     * Sends the vote query as a JSON body, so this uses POST even though it only reads data.
     */
    @POST("/users/votes/")
    void listVotes(@Body VotesRequest votesRequest, Callback<List<Vote>> callback);

    /**
     * Uses POST but takes its filters from query parameters, and returns posts rather than votes.
     */
    @POST("/users/uservotes/")
    void listVotesByUser(@QueryMap Map<String, String> params, Callback<ListPost> callback);

    @GET("/users/info")
    void getLoggedUserInfo(Callback<User> callback);

    /**
     * The nick fills the path, and the type query value selects which of the user's posts are
     * listed.
     */
    @GET("/users/{nick}/posts/")
    void listPostsByUser(@Path("nick") String nick, @Query("type") String type, @QueryMap Map<String, String> params, Callback<ListPost> callback);

    /**
     * The "type" query parameter receives the order argument here.
     */
    @GET("/users/{nick}/replies/")
    void listRepliesByUser(@Path("nick") String nick, @Query("type") String order, @QueryMap Map<String, String> params, Callback<ListUserReply> callback);

    @GET("/users/notifications")
    void listNotifications(@QueryMap Map<String, String> params, Callback<ListNotification> callback);
}
