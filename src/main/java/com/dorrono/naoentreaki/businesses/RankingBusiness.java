/*
 * Eagerly created singleton that requests rankings from RankingService over an Api connection with
 * no token. Unlike the list calls in the other classes, the map is sent as given rather than
 * passed through addAndroidObligatoryFilters.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.ListRankings;
import com.dorrono.naoentreaki.services.RankingService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.HashMap;

import retrofit.Callback;

public class RankingBusiness {

    private static final RankingBusiness INSTANCE = new RankingBusiness();

    private RankingBusiness() {
    }

    public static RankingBusiness getInstance() {
        return INSTANCE;
    }

    public void listRanking(String order, HashMap<String, String> map, Callback<ListRankings> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(RankingService.class)
                .listRanking(order, map, callback);
    }
}
