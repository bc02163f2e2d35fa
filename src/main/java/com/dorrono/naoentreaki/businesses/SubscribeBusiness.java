/*
 * Eagerly created singleton for device subscription calls through SubscribeService, each on a new
 * Api adapter carrying the user's token. checkSubscribe hands its result to the caller's callback.
 * updateSubscribe and registerSubscribe supply their own callbacks, which ignore success and only
 * print the stack trace on failure. Callers of those two therefore get no result or error signal.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.Subscribe;
import com.dorrono.naoentreaki.services.SubscribeService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscribeBusiness {

    private static final SubscribeBusiness INSTANCE = new SubscribeBusiness();

    private SubscribeBusiness() {
    }

    public static SubscribeBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the subscriptions matching deviceId and delivers the list to the caller's callback.
     */
    public void checkSubscribe(String token, String deviceId, Callback<List<Subscribe>> callback) {

        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(SubscribeService.class)
                .checkSubscribe(deviceId, callback);
    }

    /**
     * Sends only the subscription's device id and its own token field, which is separate from the
     * token parameter that authorizes the request; subscribe must not be null.
     */
    public void updateSubscribe(String token, Subscribe subscribe) {

        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token).create(SubscribeService.class)
                .updateSubscribe(subscribe.getDeviceId(), subscribe.getToken(),
                        new Callback<Boolean>() {
                            @Override
                            public void success(Boolean validToken, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Sends the whole Subscribe object as a fire-and-forget request.
     */
    public void registerSubscribe(String token, Subscribe subscribe) {

        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api, token)
                .create(SubscribeService.class)
                .registerSubscribe(subscribe, new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }
}
