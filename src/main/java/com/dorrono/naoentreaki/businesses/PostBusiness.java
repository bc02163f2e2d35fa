/*
 * Eagerly created singleton that maps post operations onto PostService, building a new Api adapter
 * that carries the caller's token on every call. The list and search methods pass the caller's map
 * through RestAdapterUtil.addAndroidObligatoryFilters before sending, so the request carries that
 * helper's result rather than the raw map. getPost, newPost and delete send their arguments as
 * given. Every call returns asynchronously through a Retrofit callback.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.services.PostService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;

public class PostBusiness {

    private static final PostBusiness INSTANCE = new PostBusiness();

    private PostBusiness() {
    }

    public static PostBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Same as the overload below, but it also sends an explicit orderBy value to the service.
     */
    public void listPosts(String token, String orderBy, Map<String, String> map, Callback<ListPost> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .listPosts(
                        orderBy,
                        RestAdapterUtil.addAndroidObligatoryFilters(map),
                        callback);
    }

    public void listPosts(String token, Map<String, String> map, Callback<ListPost> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .listPosts(
                        RestAdapterUtil.addAndroidObligatoryFilters(map),
                        callback);
    }

    public void search(String token, Map<String, String> map, Callback<ListPost> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .search(
                        RestAdapterUtil.addAndroidObligatoryFilters(map),
                        callback);
    }

    public void getPost(String token, String postUrl, Callback<Post> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .getPost(postUrl, callback);
    }

    public void newPost(String token, Post post, Callback<String> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .newPost(post, callback);
    }

    /**
     * Wraps the id in a map under the key "postId", so post "42" becomes {postId=42}, which is
     * what PostService.delete receives.
     */
    public void delete(String token, String postId, Callback<String> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("postId", postId);

        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(PostService.class)
                .delete(map, callback);
    }

}
