/*
 * Eagerly created singleton that forwards video calls to a Retrofit VideoService. Each call builds
 * a fresh adapter for the Video connection type through RestAdapterUtil and a new service proxy,
 * so this class keeps no state between calls. Results come back asynchronously through the
 * Callback the caller passes in.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.UploadVideo;
import com.dorrono.naoentreaki.services.VideoService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import retrofit.Callback;
import retrofit.mime.TypedFile;

public class VideoBusiness {

    private static final VideoBusiness INSTANCE = new VideoBusiness();

    private VideoBusiness() {
    }

    public static VideoBusiness getInstance() {
        return INSTANCE;
    }

    public void upload(TypedFile video, String title, String description, Callback<UploadVideo> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Video).create(VideoService.class)
                .upload(video, title, description, callback);
    }

    public void get(int id, Callback<UploadVideo> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Video).create(VideoService.class)
                .get(id, callback);
    }
}
