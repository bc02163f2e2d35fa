/*
 * Eagerly created singleton that fetches top topics from TopicService over an Api connection with
 * no token. The application calls it at startup to fill its shared topics list and update control.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.ListTopic;
import com.dorrono.naoentreaki.services.TopicService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import retrofit.Callback;

public class TopicBusiness {

    private static final TopicBusiness INSTANCE = new TopicBusiness();

    private TopicBusiness() {
    }

    public static TopicBusiness getInstance() {
        return INSTANCE;
    }

    public void listTopTopics(Callback<ListTopic> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(TopicService.class)
                .listTopTopics(callback);
    }
}
