/*
 * Lets a logged-in user post a photo or GIF. It takes the image URI from the launching intent or
 * from the post's thumbnail and previews it with Fresco. On send, createPost picks an upload path
 * by isGif: the still-image path sends every URI in mImagePaths in one multipart request, and the
 * GIF path uploads the first URI as a video, then polls the server until its thumbnail is ready.
 * Both paths fill the shared post (type, images, thumbnail, link) and only then call
 * NewPostActivity.createPost, so the post is sent with the server's URLs.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ImageBusiness;
import com.dorrono.naoentreaki.model.MediaUpload;
import com.dorrono.naoentreaki.model.Thumbnail;
import com.dorrono.naoentreaki.model.UploadImage;
import com.dorrono.naoentreaki.util.DisplayUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.dorrono.naoentreaki.util.SimpleFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class NewPhotoActivity extends NewPostActivity {

    /**
     * URIs to upload, in the order they were added. onResume skips a URI already present, so
     * resuming does not queue the thumbnail twice. uploadGif reads only the first entry.
     */
    private ArrayList<Uri> mImagePaths = new ArrayList<>();
    private SimpleDraweeView mImage;
    /**
     * Latest server state of the GIF upload. uploadGif writes it, and each poll in
     * checkFormatReady replaces it and reads its id for the next request.
     */
    private MediaUpload mediaUpload;
    /**
     * Chooses the upload path in createPost. It is set from a ".gif" substring in the intent path
     * and overwritten in onResume when the thumbnail's content type maps to an extension
     * containing gif.
     */
    private boolean isGif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo);
        setTitle(R.string.title_activity_new_photo);

        // finish() does not end this method, so the setup below still runs for a user who is not
        // logged in.
        if (!NaoEntreAkiApplication.isLogged()) {
            Toast.makeText(this, R.string.login_to_post, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, PostsActivity.class));
            finish();
        }

        mImage = findViewById(R.id.image_view);
        CoordinatorLayout mCoordLayout = findViewById(R.id.coordinator);

        if (mCoordLayout != null) {
            LinearLayout bottomSheet = mCoordLayout.findViewById(R.id.bottom_sheet);
            // mBehavior is the inherited field that isValid uses to open the tag sheet when no
            // topic is chosen.
            mBehavior = BottomSheetBehavior.from(bottomSheet);

            View.OnClickListener expandListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A collapsed sheet expands; any other state collapses it.
                    mBehavior.setState((mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                }
            };

            mCoordLayout.findViewById(R.id.tags_button).setOnClickListener(expandListener);
            mCoordLayout.findViewById(R.id.tags_choose).setOnClickListener(expandListener);
        }

        Object extra = getIntent().getExtras() != null ? getIntent().getExtras().get("IMAGE_SOURCES") : null;

        if (extra != null) {
            String image = extra.toString().replace("[", "").replace("]", "");
            if (!image.contains("content:") && !image.contains("file:///")) {
                image = "file:///" + image;
            }
            isGif = image.contains(".gif");
            displayThumbnail(Uri.parse(image), mImage);
            mImagePaths.add(Uri.parse(image));
        }
    }

    @Override
    protected void onDestroy() {
        if (mImage != null) {
            mImage.clearAnimation();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs after super.onResume, which is where mPost is built from the intent. The
        // thumbnail URI is added to mImagePaths only once, however often the screen resumes.
        if (mPost != null && mPost.getThumbnail() != null) {
            if (!TextUtils.isEmpty(mPost.getThumbnail().getUrl())) {
                Uri imageUri = Uri.parse(mPost.getThumbnail().getUrl());
                // The content resolver gives a MIME type such as image/gif, and MimeTypeMap turns
                // it into gif. An unknown type yields null and leaves isGif unchanged.
                String mime = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(imageUri));
                if (mime != null) {
                    isGif = mime.contains("gif");
                }
                // displayThumbnail returns its argument, so the preview is refreshed and the URI
                // stored only when it is new.
                if (!mImagePaths.contains(imageUri)) mImagePaths.add(displayThumbnail(imageUri, mImage));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With nothing on the fragment back stack, the post list is brought forward with
                // the activities above it cleared. In both cases home is consumed here and never
                // reaches NewPostActivity's handler.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    startActivity(new Intent(this, PostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads uri into imageView through Fresco and, once the final image arrives, sizes the view to
     * the full screen width at the image's proportions. It returns uri unchanged so callers can
     * show and store it in one expression.
     */
    private Uri displayThumbnail(@NonNull Uri uri, @NonNull final SimpleDraweeView imageView) {
        // Passing the view's current controller lets Fresco reuse it. Autoplay starts animated
        // images such as GIFs as soon as they load.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                    String id, ImageInfo imageInfo, Animatable animatable) {
                    // Example: a 1000x500 image gives 2.0, and a screen width of 1080 makes the
                    // view 540 px tall. For a static bitmap rotated 90 or 270 degrees the ratio
                    // flips to 0.5 and the height becomes 2160.
                    float aspectRatio = imageInfo.getWidth() / (float) imageInfo.getHeight();
                    if (imageInfo instanceof CloseableStaticBitmap) {
                        CloseableStaticBitmap bitmapInfo = (CloseableStaticBitmap) imageInfo;
                        if (bitmapInfo.getRotationAngle() == 90 || bitmapInfo.getRotationAngle() == 270)
                            aspectRatio = imageInfo.getHeight() / (float) imageInfo.getWidth();
                    }
                    double layoutHeight = DisplayUtils.SCREEN_WIDTH / aspectRatio;
                    imageView.getLayoutParams().width = DisplayUtils.SCREEN_WIDTH;
                    imageView.getLayoutParams().height = (int) layoutHeight;
                    imageView.setAspectRatio(aspectRatio);
                }
            })
            .setOldController(imageView.getController())
            .setAutoPlayAnimations(true)
            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
            .build();
        imageView.setController(controller);

        return uri;
    }

    /**
     * Sets the post type to 1 and uploads every collected URI as a multipart part named "file". On
     * any exception, the dialog is hidden and the error callback runs.
     */
    private void uploadImages(@NonNull final Runnable successCallback, @NonNull final Runnable errorCallack) {
        try {
            // Type 1 is one of the two values isValid accepts; uploadGif sets the other, 2.
            getPost().setType(1);
            MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

            for (Uri uri : mImagePaths) {
                File file = null;
                // content: URIs are resolved to a file path and compressed;
                // DisplayUtils.compressImage returns the path of the file to send.
                if (uri.toString().contains("content:")) {
                    file = new File(DisplayUtils.compressImage(SimpleFileUtils.getPath(this, uri)));
                } else if (uri.toString().contains("com.android.chrome.FileProvide")) {
                    file = File.createTempFile("neaki", ".jpg", getCacheDir());
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } else if (!uri.toString().startsWith("http://")) {
                    file = new File(DisplayUtils.compressImage(uri.toString()));
                }

                if (file != null) {
                    // The MIME type comes from the file's extension, so a compressed
                    // /cache/neaki123.jpg is sent as image/jpg.
                    TypedFile typedFile = new TypedFile("image/" + MimeTypeMap.getFileExtensionFromUrl(file.getCanonicalPath()), file);
                    multipartTypedOutput.addPart("file", typedFile);
                }
            }

            if (multipartTypedOutput.getPartCount() > 0) {
                ImageBusiness.getInstance().upload(NaoEntreAkiApplication.getAuthorized().getAuth(), multipartTypedOutput, new retrofit.Callback<List<UploadImage>>() {
                    @Override
                    public void success(List<UploadImage> listUploadImageModel, Response response) {
                        // Each uploaded image is appended to the post, but the thumbnail is
                        // overwritten on every pass, so the last image in the response becomes the
                        // thumbnail.
                        for (UploadImage upImage : listUploadImageModel) {
                            getPost().addImage(upImage.toImage());
                            getPost().setThumbnail(new Thumbnail(upImage.getUrl(), upImage.getWidth(), upImage.getHeight()));
                            GoogleTrackerUtil.trackEvent(NewPhotoActivity.this, "new_photo", "image", upImage.getUrl());
                        }
                        successCallback.run();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideSendingDialog();
                        GoogleTrackerUtil.trackEvent(NewPhotoActivity.this, "new_photo", "failure", ResponseUtil.getErrorLog(error));
                        errorCallack.run();
                    }
                });
            } else {
                successCallback.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideSendingDialog();
            errorCallack.run();
        }
    }

    private void uploadGif(@NonNull final Runnable successCallback, @NonNull final Runnable errorCallack) {
        try {
            // Type 2 is the other post type isValid accepts besides 1.
            getPost().setType(2);

            // Only the first collected URI is uploaded.
            Uri uri = mImagePaths.get(0);
            File file = new File(uri.toString().contains("content:") ? SimpleFileUtils.getPath(this, uri) : uri.getPath());
            // Sent as video/ plus the extension, for example video/gif.
            TypedFile typedFile = new TypedFile("video/" + MimeTypeMap.getFileExtensionFromUrl(file.getCanonicalPath()), file);
            // The name joins the user's email and a random UUID, so repeated uploads by one user
            // get distinct names.
            String fileName = NaoEntreAkiApplication.getAuthorized().getUser().getEmail() + "_" + UUID.randomUUID();
            String description = "video_" + fileName;

            ImageBusiness.getInstance().uploadGifV(typedFile, fileName, description, new retrofit.Callback<MediaUpload>() {
                @Override
                public void success(MediaUpload video, Response response) {
                    mediaUpload = video;
                    // The upload answer alone does not finish the post; polling starts with its
                    // id.
                    checkFormatReady(successCallback, errorCallack);
                }

                @Override
                public void failure(RetrofitError error) {
                    hideSendingDialog();
                    GoogleTrackerUtil.trackEvent(NewPhotoActivity.this, "new_photo", "failure", ResponseUtil.getErrorLog(error));
                    errorCallack.run();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            hideSendingDialog();
            errorCallack.run();
        }
    }

    // Polls the upload until its thumbnail is ready
    private void checkFormatReady(@NonNull final Runnable successCallback, @NonNull final Runnable errorCallack) {
        // Each poll is issued as soon as the previous answer arrives, with no delay or attempt
        // limit. A null body or null state ends polling as a failure.
        ImageBusiness.getInstance().getGifV(mediaUpload.getGifvId(), new retrofit.Callback<MediaUpload>() {
            @Override
            public void success(MediaUpload uploadVideo, Response response) {
                mediaUpload = uploadVideo;

                if (mediaUpload != null && mediaUpload.getState() != null) {
                    if (mediaUpload.getState().equals("thumbready")) {
                        // Thumbnail and link now point at the server's converted media, and the
                        // post is submitted with them.
                        mPost.setThumbnail(new Thumbnail(mediaUpload.getThumbUrl(), mediaUpload.getThumbWidth(), mediaUpload.getThumbHeight()));
                        mPost.setLink(mediaUpload.getGifvUrl());
                        successCallback.run();
                        GoogleTrackerUtil.trackEvent(NewPhotoActivity.this, "new_photo", "gifv", mediaUpload.getGifvUrl());
                    } else {
                        checkFormatReady(successCallback, errorCallack);
                    }
                } else {
                    hideSendingDialog();
                    errorCallack.run();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideSendingDialog();
                GoogleTrackerUtil.trackEvent(NewPhotoActivity.this, "new_photo", "failure", ResponseUtil.getErrorLog(error));
                errorCallack.run();
            }
        });
    }

    @Override
    protected void createPost() {
        // Media is uploaded first, and only the upload's success callback calls the inherited
        // createPost, which sends the post and closes the screen. The error callbacks only show a
        // toast, because each upload path hides the dialog itself before running them.
        if (isGif) {
            uploadGif(new Runnable() {
                @Override
                public void run() {
                    NewPhotoActivity.super.createPost();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewPhotoActivity.this, getString(R.string.new_post_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            uploadImages(new Runnable() {
                @Override
                public void run() {
                    NewPhotoActivity.super.createPost();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewPhotoActivity.this, getString(R.string.new_post_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While a send is in progress, back only dismisses the progress dialog and keeps the
        // screen open.
        if ((mDialog != null) && mDialog.isShowing()) {
            hideSendingDialog();
        } else {
            // With no fragments on the back stack, back returns to the post list rather than to
            // whatever launched this screen.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                startActivity(new Intent(this, PostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
