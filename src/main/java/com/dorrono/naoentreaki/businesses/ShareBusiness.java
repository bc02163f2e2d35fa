/*
 * Eagerly created singleton that sends a Share to ShareService's countShare over an Api connection
 * with no token, returning the untyped response through the callback.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.Share;
import com.dorrono.naoentreaki.services.ShareService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import retrofit.Callback;

public class ShareBusiness {

    private static final ShareBusiness INSTANCE = new ShareBusiness();

    private ShareBusiness() {
    }

    public static ShareBusiness getInstance() {
        return INSTANCE;
    }

    public void countShare(Share share, Callback<Object> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Api).create(ShareService.class)
                .countShare(share, callback);
    }
}
