/*
 * Shares a post to one target package when clicked, as an image, a video or a text link. onClick
 * runs shouldShare, which stores the bitmap in MediaStore and picks the branch from that result.
 * showShareIntent opens the chooser and reports the share to the server, raising the post's share
 * count on success. When storage permissions are missing on Android M or later, hasPermissions
 * registers a PermissionsBroadcastReceiver and requests them, and the receiver repeats the share
 * or save once its broadcast arrives. saveToFile writes the bitmap, or starts a DownloadFileUtils
 * when there is none, and downloadFinished shares the resulting video URI.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ShareBusiness;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Share;
import com.dorrono.naoentreaki.ui.holders.PostViewHolder;
import com.dorrono.naoentreaki.util.DownloadFileUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ImageUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.interfaces.IGoogleTracker;

import java.io.File;
import java.io.FileOutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnPostSharedListener implements View.OnClickListener, IGoogleTracker {

    /**
     * Request code sent with the storage permission request in hasPermissions.
     */
    public static final int REQUEST_IMAGE_WRITE = 0x000000ab;

    private final Context mContext;
    private final Post mPost;
    private final PostViewHolder mHolder;
    /**
     * Restricts every share intent through setPackage and is also the label of the tracked share
     * event.
     */
    private final String sharePackage;
    protected final String title;
    /**
     * May be null: then shareMedia is never chosen, and saveToFile downloads the media instead of
     * writing a bitmap.
     */
    protected final Bitmap image;

    public OnPostSharedListener(Context context, Post post, PostViewHolder holder, String packageName, String shareTitle, Bitmap shareImage) {
        mContext = context;
        mPost = post;
        mHolder = holder;
        sharePackage = packageName;
        title = shareTitle;
        image = shareImage;
    }

    @Override
    public void onClick (View v) {
        // A click always counts as a share action.
        shouldShare(true);
    }

    private void shouldShare(boolean isShareAction) {
        // Before Android M the permissions are granted at install. From M on, if they are missing,
        // hasPermissions requests them and returns false, and the retry happens in
        // PermissionsBroadcastReceiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(true)) {
            Context context = NaoEntreAkiApplication.getContext();
            // insertImage gives back the new image's content URI as a string, or null on failure,
            // and that result picks the branch below.
            String imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, title, null);
            // For example, a failed insert for a playable post goes to saveToFile, and a failed
            // insert for any other post falls through to shareLink.
            if (TextUtils.isEmpty(imagePath) && mPost.isPlayable()) {
                saveToFile(isShareAction);
            } else if (image != null && !TextUtils.isEmpty(imagePath)) {
                // The MIME subtype comes only from whether the path contains ".png"; any other
                // path is sent as jpeg.
                String imageType = imagePath.contains(".png") ? "png" : "jpeg";
                shareMedia("image/" + imageType, Uri.parse(imagePath));
            } else {
                shareLink();
            }
        }
    }

    private void showShareIntent(Intent intent) {
        if (intent != null) {
            // The chooser title is the label_share string.
            mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getText(R.string.label_share)));
            GoogleTrackerUtil.trackEvent(mContext, "share", sharePackage);
            // The count request goes out as soon as the chooser opens, whether or not the user
            // completes the share.
            Callback<Object> callback = new Callback<Object>() {
                @Override
                public void success(Object object, Response response) {
                    // The post counts the share, and the holder shows its new count.
                    mPost.setShares(mPost.getShares() + 1);
                    mHolder.setSharedCount(mPost.getShares());
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    // A failed count is logged and tracked, and the shown count stays as it was.
                    GoogleTrackerUtil.trackEvent(mContext, "error", "share", ResponseUtil.getErrorLog(error));
                }
            };
            // The share record carries only the post id.
            Share share = new Share(mPost.getId());
            ShareBusiness.getInstance().countShare(share, callback);
        }
    }

    public void saveToFile(final boolean isShareAction) {
        // Without permissions this returns at once, and the receiver later retries with
        // saveToFile(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(false)) {
            File outputDir = new File(ImageUtil.getMediaFolder());
            // Posts of type 1 use their thumbnail's file name; others use the current time in
            // milliseconds plus ".mp4".
            String outputPath = outputDir.getAbsolutePath() + File.separator + (mPost.getType() == 1 ? mPost.getThumbnail().generateFileName() : System.currentTimeMillis() + ".mp4");
            // The file is written inside the scan completion callback, using the path the scanner
            // passes back.
            MediaScannerConnection.scanFile(mContext, new String[] { outputPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    FileOutputStream outputStream = null;
                    try {
                        // Without a bitmap the media has to be downloaded first
                        if (image == null) {
                            // The listener is passed only for share actions, so a plain save
                            // downloads without sharing; the return skips the bitmap write.
                            new DownloadFileUtils(mPost, isShareAction ? OnPostSharedListener.this : null).execute();
                            return;
                        }
                        File outputFile = new File(path);
                        try {
                            // mkdirs and createNewFile results are only logged and their
                            // exceptions ignored; if the folder is still missing, the
                            // FileOutputStream fails into the outer catch.
                            Log.i(getClass().getSimpleName(), "MKDIRS[" + outputDir.mkdirs() + "]");
                        } catch (Exception e) {
                        }
                        try {
                            Log.i(getClass().getSimpleName(), "NEW FILE[" + outputFile.createNewFile() + "]");
                        } catch (Exception e) {
                        }
                        outputStream = new FileOutputStream(outputFile);
                        // Quality 100 at the widest setting; the format follows the file name's
                        // extension.
                        image.compress(outputFile.getName().contains(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        // Nulling the closed stream keeps the finally block from closing it a
                        // second time.
                        outputStream = null;
                        // The gallery takes only a concrete type, the one the file was written in.
                        DownloadFileUtils.updateGallery(outputFile.getName().contains(".png") ? "image/png" : "image/jpeg", mPost.getTitle(), outputFile.getAbsolutePath());
                        // The FileProvider authority must match a provider declared in the
                        // manifest, or getUriForFile throws.
                        DownloadFileUtils.notify("image/*", mPost.getTitle(), FileProvider.getUriForFile(NaoEntreAkiApplication.getContext(), "com.dorrono.naoentreaki.fileprovider", outputFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  finally {
                        // Closes the stream only when an exception left it open.
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void shareLink() {
        // The text is the title with its HTML rendered, two line breaks, then the host followed by
        // the post's saveAs path.
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setPackage(sharePackage)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mPost.getTitle()) + "\n\n" + NaoEntreAkiApplication.getHost() + mPost.getSaveAs());
        showShareIntent(intent);
    }

    private void shareMedia(String type, Uri uri) {
        // Media shares carry the title and a fixed link as text, with the media URI attached as
        // the stream.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(sharePackage).putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mPost.getTitle()) + " > https://goo.gl/qWBucn").putExtra(Intent.EXTRA_STREAM, uri).setType(type);
        showShareIntent(intent);
    }

    private boolean hasPermissions(final boolean isShareAction) {
        boolean shouldPerform = false;
        // Both write and read storage must be granted; one missing permission is enough to request
        // both.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shouldPerform = true;
        } else {
            // The receiver is registered before the request and stays registered until its
            // broadcast arrives; each call without permissions registers another one.
            mContext.registerReceiver(new PermissionsBroadcastReceiver(isShareAction), new IntentFilter(PermissionsBroadcastReceiver.ACTION_PERMISSION_RECEIVER));
            // mContext must be an Activity here, otherwise the cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity)mContext, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_IMAGE_WRITE);
        }
        // False whenever a request was made, so the caller does nothing until the receiver
        // retries.
        return shouldPerform;
    }

    @Override
    public String getTrackViewName() {
        // Analytics name this listener by its class's simple name.
        return getClass().getSimpleName();
    }
    public class PermissionsBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_PERMISSION_RECEIVER = "com.dorrono.ACTION_PERMISSION_RECEIVER";

        /**
         * Selects which operation onReceive repeats.
         */
        private boolean isShare;

        public PermissionsBroadcastReceiver(boolean isShare) {
            this.isShare = isShare;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The retry runs the permission check again, so if permissions are still missing
            // another receiver gets registered.
            if (isShare) {
                shouldShare(true);
            } else {
                saveToFile(false);
            }
            // Unregistering after one broadcast makes each receiver act only once.
            context.unregisterReceiver(this);
        }
    }

    /**
     * A finished download shares the video only for share actions; for plain saves nothing more
     * happens.
     */
    public void downloadFinished(boolean isShareAction, Uri uri) {
        if (isShareAction) {
            shareMedia("video/mp4", uri);
        }
    }
}
