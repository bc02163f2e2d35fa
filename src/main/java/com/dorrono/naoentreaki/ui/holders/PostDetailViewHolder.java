/*
 * Shows one post on its detail screen, reusing the layout and populate logic of PostViewHolder and
 * adding what only the full view offers. After the shared fields are filled, a GIF post gets a
 * tap-to-load animated image, and a YouTube post gets an embedded WebView in place of its
 * thumbnail. The NSFW icon is always hidden here. Every up or down vote is applied by the parent
 * and then broadcast as an ACTION_VOTE intent carrying the vote as JSON plus the current counts.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Vote;

public class PostDetailViewHolder extends PostViewHolder {

    /**
     * Holds the animation of the loaded GIF, set once Fresco delivers the final image. It is null
     * until then, so taps on the toggle before that do nothing.
     */
    private Animatable mAnimatable;

    public PostDetailViewHolder(View itemView) {
        super(itemView);
        NaoEntreAkiApplication.showNSFW(false);
        // The comments button is hidden on every detail row.
        mCommentsView.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void populate(final Post post) {
        // setDetailed and the NSFW call run before super.populate, so the parent fills the views
        // with these already applied.
        post.setDetailed(true);
        if (post.isNsfw()) {
            NaoEntreAkiApplication.showNSFW(false);
        }

        super.populate(post);

        // At most one branch applies; any other post type keeps only what super.populate set up.
        if (post.isGif() || post.isGifV()) {
            // The first tap loads the full GIF and then replaces itself, on both the thumbnail and
            // the icon, with the start/stop toggle below.
            View.OnClickListener gifListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>(){
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            mAnimatable = anim;
                            if (mAnimatable != null) {
                                mAnimatable.start();
                                mGifIcon.setVisibility(View.GONE);
                            }
                        }
                    };

                    // The thumbnail URL is shown as the low-resolution image while post.getLink()
                    // loads. Autoplay is off, so the listener above starts the animation itself
                    // and hides the GIF icon. setOldController lets Fresco reuse the view's
                    // existing controller.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(post.getThumbnail().getUrl()))
                            .setImageRequest(ImageRequest.fromUri(post.getLink()))
                            .setAutoPlayAnimations(false)
                            .setControllerListener(controllerListener)
                            .setOldController(mThumbnail.getController())
                            .build();

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAnimatable != null) {
                                if (mAnimatable.isRunning()) {
                                    mAnimatable.stop();
                                    mGifIcon.setVisibility(View.VISIBLE);
                                } else {
                                    mAnimatable.start();
                                    mGifIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    };

                    mThumbnail.setController(controller);
                    mThumbnail.setOnClickListener(onClickListener);
                    mGifIcon.setOnClickListener(onClickListener);
                }
            };

            // Until the first tap, the GIF icon and the thumbnail share this loading listener over
            // the static image.
            mGifIcon.setVisibility(View.VISIBLE);
            mGifIcon.setOnClickListener(gifListener);
            mThumbnail.setOnClickListener(gifListener);

        } else if (post.isYoutube()) {
            // Inflated with attachToRoot set to false, so its layout params can be changed before
            // the addView call below.
            WebView webView = (WebView) LayoutInflater.from(mContext).inflate(R.layout.include_webview, mVideoHolder, false);

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // The height is read from the thumbnail of mPost rather than of the post argument.
            layoutParams.height = mPost.getThumbnail().getHeight();
            webView.setLayoutParams(layoutParams);

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(false);
            // JavaScript, plugins and automatically opened windows are turned on for the player
            // page, file access stays off, and the desktop user agent string set below is sent
            // with requests.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");
            // These setters exist only from API 16 and API 17 respectively, so each is guarded by
            // the SDK version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            webView.setBackgroundColor(Color.BLACK);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());

            // A link without the text "autoplay" gets ?autoplay=1 appended; a link that already
            // contains it is loaded unchanged.
            String url = post.getLink();
            if (!url.contains("autoplay")) {
                url += "?autoplay=1";
            }

            webView.loadUrl(url);

            mVideoHolder.addView(webView);
            // The thumbnail and video icon are hidden so only the WebView shows.
            mThumbnail.setVisibility(View.GONE);
            mVideoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean setNsfwIconVisibility(boolean showNSFW) {
        // The argument is ignored and false is always passed on, so the result is the parent's
        // answer for a hidden icon.
        return super.setNsfwIconVisibility(false);
    }

    @Override
    public void setUpVoted(boolean voted) {
        super.setUpVoted(voted);
        // Built after super.setUpVoted, so the counts read from mPost carry whatever state the
        // parent left there. Setting the vote sends UPVOTE, and clearing it sends REMOVE_VOTE.
        Intent intent = new Intent("com.dorrono.naoentreaki.ACTION_VOTE")
                .putExtra("com.dorrono.naoentreaki.VOTE", new Gson().toJson(new Vote(mPost.getId(), voted ? Vote.UPVOTE : Vote.REMOVE_VOTE)))
                .putExtra("com.dorrono.naoentreaki.ARRIBAS_COUNT", mPost.getUps())
                .putExtra("com.dorrono.naoentreaki.MUERTES_COUNT", mPost.getDowns());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setDownVoted(boolean voted) {
        // For example, clearing a down vote while mPost.isUpVoted() is true sends UPVOTE, and
        // clearing it with no up vote sends REMOVE_VOTE.
        super.setDownVoted(voted);
        // The vote value is -1 for a down vote and 0 when cleared, or 1 when an up vote is held,
        // since receivers read 0 as no vote at all.
        Intent intent = new Intent("com.dorrono.naoentreaki.ACTION_VOTE")
                .putExtra("com.dorrono.naoentreaki.VOTE", new Gson().toJson(new Vote(mPost.getId(), voted ? Vote.DOWNVOTE : mPost.isUpVoted() ? Vote.UPVOTE : Vote.REMOVE_VOTE)))
                .putExtra("com.dorrono.naoentreaki.ARRIBAS_COUNT", mPost.getUps())
                .putExtra("com.dorrono.naoentreaki.MUERTES_COUNT", mPost.getDowns());
        mContext.sendBroadcast(intent);
    }
}
