package com.dorrono.naoentreaki.businesses;

import android.support.annotation.NonNull;

import com.dorrono.naoentreaki.model.Authorization;
import com.dorrono.naoentreaki.model.Authorized;
import com.dorrono.naoentreaki.model.ListNotification;
import com.dorrono.naoentreaki.model.ListPost;
import com.dorrono.naoentreaki.model.ListUserReply;
import com.dorrono.naoentreaki.model.User;
import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.model.VotesRequest;
import com.dorrono.naoentreaki.services.UserService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.List;
import java.util.Map;

import retrofit.Callback;

/**
 * Singleton with no state. Calls that send no token reach public data by nickname, while calls
 * with a token act for the token's user.
 */
public class UserBusiness {

    private static final UserBusiness INSTANCE = new UserBusiness();

    private UserBusiness() {
    }

    /**
     * Returns shared instance of a UserBusiness.
     */
    public static UserBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Sends an authorization request for the user.
     *
     * @param authModel authorization object.
     * @param callback callback object.
     */
    public void authorize(@NonNull Authorization authModel, @NonNull Callback<Authorized> callback) {
        // Sends no token, since this request is what obtains the authorization.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(UserService.class)
                .authorize(authModel, callback);
    }

    /**
     * Creates a new user.<br/>
     * Returns an Object if succeeded.
     *
     * @param newUser user object.
     * @param callback callback object.
     */
    public void create(@NonNull User newUser, @NonNull String token, @NonNull Callback<Object> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(UserService.class)
                .create(newUser, callback);
    }

    /**
     * Returns all users posts.
     *
     * @param user user's nickname.
     * @param orderBy query parameter.
     * @param callback callback Object.
     */
    public void listPostsByUser(@NonNull String user, @NonNull String orderBy, Map<String, String> map, @NonNull Callback<ListPost> callback) {
        // Sends no token; the user is chosen by nickname and the obligatory filters are added to
        // the map.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(UserService.class)
                .listPostsByUser(user, orderBy, RestAdapterUtil.addAndroidObligatoryFilters(map), callback);
    }

    /**
     * Returns all user replies.
     *
     * @param user user's nickname
     * @param callback callback Object
     */
    public void listRepliesByUser(@NonNull String user, String orderBy, Map<String, String> map, @NonNull Callback<ListUserReply> callback) {
        // Like listPostsByUser: no token, and the obligatory filters are added.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(UserService.class)
                .listRepliesByUser(user, orderBy, RestAdapterUtil.addAndroidObligatoryFilters(map), callback);
    }

    /**
     * Returns all posts by which the user voted.
     *
     * @param token user's authorization token
     * @param callback callback Object
     */
    public void listVotesByUser(@NonNull String token, Map<String, String> map, @NonNull Callback<ListPost> callback){
        // The user comes from the token, not a nickname; the obligatory filters are added.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(UserService.class)
                .listVotesByUser(RestAdapterUtil.addAndroidObligatoryFilters(map), callback);
    }

    /**
     * Returns list notification for user
     *
     * @param token user's authorization token
     * @param map map params
     * @param callback callback Object
     */
    public void listNotifications(@NonNull String token, Map<String, String> map, @NonNull Callback<ListNotification> callback){
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(UserService.class)
                .listNotifications(RestAdapterUtil.addAndroidObligatoryFilters(map), callback);
    }

    /**
     * Only returns if the user voted a post that he/she voted.
     *
     * @param token user's authorization token.
     * @param callback callback Object.
     */
    public void listVotes(@NonNull String token, @NonNull VotesRequest votesRequest, @NonNull Callback<List<Vote>> callback) {
        // Unlike the listing calls, adds no obligatory filters; only the request body is sent.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(UserService.class)
                .listVotes(votesRequest, callback);
    }

    public void getLoggedUserInfo(@NonNull String token, @NonNull Callback<User> callback) {
        // Identifies the user only by the token.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(UserService.class)
                .getLoggedUserInfo(callback);
    }

    public void getUserInfo(@NonNull String nickname, @NonNull Callback<User> callback) {
        // Sends no token, so the lookup is by nickname alone.
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(UserService.class)
                .getUserInfo(nickname, callback);
    }
}
