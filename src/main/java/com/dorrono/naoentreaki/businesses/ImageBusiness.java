/*
 * Eagerly created singleton that sends media requests through ImageService, building a fresh
 * adapter for every call. Image uploads use the Image connection with the caller's auth and a
 * multipart body. GIFV upload and lookup use the Video connection without an auth argument.
 * Results arrive asynchronously through the supplied Retrofit callbacks.
 */
package com.dorrono.naoentreaki.businesses;

import com.dorrono.naoentreaki.model.MediaUpload;
import com.dorrono.naoentreaki.model.UploadImage;
import com.dorrono.naoentreaki.services.ImageService;
import com.dorrono.naoentreaki.util.RestAdapterUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class ImageBusiness {

    private static final ImageBusiness INSTANCE = new ImageBusiness();

    private ImageBusiness() {
    }

    public static ImageBusiness getInstance() {
        return INSTANCE;
    }

    public void upload(String auth, MultipartTypedOutput files, Callback<List<UploadImage>> callback) {
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Image, auth).create(ImageService.class)
                .upload(files, callback);
    }

    /**
     * Sends the video file with its title and description; the created media comes back in the
     * callback.
     */
    public void uploadGifV(TypedFile video, String title, String description, Callback<MediaUpload> callback){
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Video).create(ImageService.class)
                .uploadGifV(video, title, description, callback);
    }

    public void getGifV(String id, Callback<MediaUpload> callback){
        RestAdapterUtil.newInstance(RestAdapterUtil.ConnectionType.Video).create(ImageService.class)
                .getGifV(id, callback);
    }
}
