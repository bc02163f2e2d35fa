/*
 * Singleton that sends a Vote through a Retrofit VoteService. Every call builds a new Api-type
 * adapter with the caller's token and reports the String response through the given Callback.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.Vote;
import com.dorrono.naoentreaki.services.VoteService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import retrofit.Callback;

public class VoteBusiness {

    private static final VoteBusiness INSTANCE = new VoteBusiness();

    private VoteBusiness() {
    }

    public static VoteBusiness getInstance() {
        return INSTANCE;
    }

    public void vote(String token, Vote vote, Callback<String> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(VoteService.class)
                .vote(vote, callback);
    }

}
