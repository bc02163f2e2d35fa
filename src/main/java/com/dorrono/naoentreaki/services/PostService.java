/*
 * Retrofit 1 interface for post listing, search, creation, fetching and deletion, with results
 * delivered asynchronously to each Callback.
 */
package com.dorrono.naoentreaki.services;

import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.model.Post;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface PostService {
    @GET("/posts/")
    void listPosts(@QueryMap Map<String, String> params, Callback<ListPost> callback);

    /**
     * Same listing as above, but filtered by a type path segment placed between "/posts/" and the
     * trailing slash.
     */
    @GET("/posts/{type}/")
    void listPosts(@Path("type") String type, @QueryMap Map<String, String> params, Callback<ListPost> callback);

    @GET("/posts/busca/")
    void search(@QueryMap Map<String, String> params, Callback<ListPost> callback);

    @POST("/posts/")
    void newPost(@Body Post post, Callback<String> postCallback);

    /**
     * Fetches one post with a POST request. Because encode is false, slashes in url stay path
     * separators, and url must begin with "/". For example "/abc/" gives "/posts/abc/".
     */
    @POST("/posts{save_as}")
    void getPost(@Path(value = "save_as", encode = false) String url, Callback<Post> callback);

    /**
     * Deletion takes its target only from the query parameters; the request has no body.
     */
    @DELETE("/posts/")
    void delete(@QueryMap Map<String, String> params, Callback<String> callback);
}
