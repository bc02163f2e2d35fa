/*
 * Binds one Post into a RecyclerView row: populate fills the title, counts, thumbnail and click
 * handlers, populateWithHeader adds author data, and clear resets every view and releases any
 * video player so the holder can be bound again. The media area follows one of three paths. Video
 * posts get a tap handler that either opens the link externally or plays it inline through a
 * player built on first use. GIF posts load their animation on the first tap and then toggle it,
 * and other posts open details. One gesture listener, created in the constructor, routes single
 * taps, double taps (up-vote plus animation) and long presses (save/report menu) for both
 * thumbnail and player; mPost must be set before any of these run, which populate does first.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorrono.naoentreaki.NaoEntreAkiApplication;
import com.dorrono.naoentreaki.R;
import com.dorrono.naoentreaki.businesses.ReportBusiness;
import com.dorrono.naoentreaki.model.Post;
import com.dorrono.naoentreaki.model.Reason;
import com.dorrono.naoentreaki.model.Report;
import com.dorrono.naoentreaki.model.Thumbnail;
import com.dorrono.naoentreaki.ui.activities.LoginActivity;
import com.dorrono.naoentreaki.ui.activities.PostDetailsActivity;
import com.dorrono.naoentreaki.ui.activities.UsersInfoActivity;
import com.dorrono.naoentreaki.ui.listeners.OnPostSharedListener;
import com.dorrono.naoentreaki.ui.listeners.OnPostVoteListener;
import com.dorrono.naoentreaki.util.DateUtils;
import com.dorrono.naoentreaki.util.DisplayUtils;
import com.dorrono.naoentreaki.util.GoogleTrackerUtil;
import com.dorrono.naoentreaki.util.ResponseUtil;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.SimpleMainThreadMediaPlayerListener;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds per-binding state (mPost, mAnimatable, the video player objects, the chosen icon, the
 * share listener) next to the views ButterKnife binds in the constructor; clear() resets that
 * state between bindings.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static and shared by every holder; only the like animation uses these two interpolators.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    final Context mContext;
    /**
     * Loaded once per holder and started on mProgress whenever a load begins; setAnimation(null)
     * is how each path stops it.
     */
    private final Animation mAnimation;
    /**
     * Set by populate and null before it; gesture, thumbnail and video callbacks all read it, so
     * none of them may run before populate.
     */
    protected Post mPost;
    @BindView(R.id.moderator)
    ImageView mModerator;
    @BindView(R.id.developer)
    ImageView mDeveloper;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.share_more)
    ImageView mShareMore;
    @BindView(R.id.comments_view)
    ImageView mCommentsView;
    @BindView(R.id.arriba_view)
    ImageView mArribaView;
    @BindView(R.id.muerte_view)
    ImageView mMuerteView;
    @BindView(R.id.post_avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.ic_post_gif)
    ImageView mGifIcon;
    @BindView(R.id.progress)
    ImageView mProgress;
    @BindView(R.id.post_comments_count)
    TextView mCommentsCount;
    @BindView(R.id.shared_count)
    TextView mSharedCount;
    @BindView(R.id.arribas_count)
    TextView mArribasCount;
    @BindView(R.id.muertes_count)
    TextView mMuertesCount;
    @BindView(R.id.nickname)
    TextView mNickname;
    @BindView(R.id.created)
    TextView mCreated;
    @BindView(R.id.ic_post_nsfw)
    ImageView mNsfwIcon;
    @BindView(R.id.thumbnail)
    SimpleDraweeView mThumbnail;
    @BindView(R.id.video_holder)
    LinearLayout mVideoHolder;
    @BindView(R.id.ic_post_video)
    ImageView mVideoIcon;
    @BindView(R.id.post_info)
    RelativeLayout mInfo;
    @BindView(R.id.like_animated)
    ImageView mLikeAnimatedView;
    @BindView(R.id.circle_background)
    View mCircleBackground;

    /**
     * The icon the video branch of populate made visible; the player callbacks show or hide it, so
     * it must be set before playback starts.
     */
    private ImageView iconToUse;
    /**
     * Tap handler for video posts; the single-tap gesture falls back to it when the thumbnail is
     * not shown. clear() drops it only when a player manager exists.
     */
    private View.OnClickListener videoListener;
    /**
     * Animation from the last GIF load; stays null until onFinalImageSet gets an animated result,
     * and the pause/resume listener does nothing while it is null.
     */
    private Animatable mAnimatable;
    /**
     * Created together with mVideoPlayerManager on the first inline play and released together by
     * clear(); null means this binding has built no player yet.
     */
    private VideoPlayerView mVideoPlayer;
    private VideoPlayerManager<MetaData> mVideoPlayerManager;
    /**
     * Reason picked in the report dialog; read when OK is pressed and again in the success
     * tracking event.
     */
    private String mReasonId;
    /**
     * The last listener given to setShareClickedListener; the context menu's save option calls
     * saveToFile on it.
     */
    private OnPostSharedListener shareListener;

    public PostViewHolder(View v) {
        super(v);

        // Taken from the item view and used for resources, dialogs and starting activities.
        mContext = v.getContext();
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);

        // Must run before any view field is touched; the gesture listener below only reads them
        // later, on touch.
        ButterKnife.bind(this, v);

        // Returns true for every touch, so the view's own click handling never fires from a touch;
        // taps reach the click listeners only through callOnClick in onSingleTapConfirmed.
        doubleTapListener = new View.OnTouchListener() {
            private final GestureDetector gDetect =
                    new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // Long press opens the same save/report menu as the share-more button.
                            showContextMenu();
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            // A double tap on a post already up-voted neither calls the vote
                            // listener nor plays the animation.
                            if (!mPost.isUpVoted()) {
                                // Goes through the up-vote button's listener, so a double tap
                                // follows the same vote path as tapping the button.
                                mArribaView.callOnClick();
                                animateLike();
                            }
                            return super.onDoubleTap(event);
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            // Detailed posts do nothing on a single tap here.
                            if (mPost.isDetailed()) {
                                return super.onSingleTapConfirmed(event);
                            } else {
                                // Playable non-NSFW posts play in place: while the thumbnail is
                                // shown its current click listener runs (video start or replay
                                // toggle); otherwise the video listener runs only when a player
                                // exists, its state is known and it is not STARTED.
                                if (mPost.isPlayable() && !mPost.isNsfw()) {
                                    if (mThumbnail.isShown()) {
                                        mThumbnail.callOnClick();
                                    } else if (videoListener != null && mVideoPlayer != null &&
                                            mVideoPlayer.getCurrentState() != null && mVideoPlayer.getCurrentState() != MediaPlayerWrapper.State.STARTED) {
                                        videoListener.onClick(mThumbnail);
                                    }
                                } else {
                                    // Every other post, an NSFW playable one included, opens
                                    // details.
                                    mContext.startActivity(PostDetailsActivity.newInstanceIntent(mContext, mPost));
                                }

                                return super.onSingleTapConfirmed(event);
                            }
                        }

                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gDetect.onTouchEvent(event);
                return true;
            }
        };
    }

    /**
     * Resets views, listeners and per-binding objects; populate itself does not hide the GIF, NSFW
     * or video icons or the badges, so this must run between bindings for a recycled row to show
     * nothing of its previous post.
     */
    public void clear() {

        mThumbnail.setVisibility(View.VISIBLE);
        mThumbnail.setImageResource(android.R.color.transparent);
        mThumbnail.setOnClickListener(null);
        // Back to full width and wrap-content height; setThumbnail(Thumbnail) sets a fixed size
        // only when the width is known.
        mThumbnail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgress.setVisibility(View.GONE);
        mProgress.setAnimation(null);
        setThumbnailClickListener(null);

        mTitle.setText("");
        mTitle.setOnClickListener(null);

        mCommentsCount.setText("");
        mSharedCount.setText("");
        mArribasCount.setText("");
        mMuertesCount.setText("");

        mNickname.setText("");
        mModerator.setVisibility(View.GONE);
        mDeveloper.setVisibility(View.GONE);
        mCreated.setText("");

        mShare.setOnClickListener(null);
        mShareMore.setOnClickListener(null);

        mCommentsView.setOnClickListener(null);
        mCommentsCount.setOnClickListener(null);

        mArribaView.setOnClickListener(null);
        mArribaView.setColorFilter(null);

        mMuerteView.setOnClickListener(null);
        mMuerteView.setColorFilter(null);

        mAvatar.setImageResource(android.R.color.transparent);

        mGifIcon.setVisibility(View.GONE);
        mGifIcon.setOnClickListener(null);

        mNsfwIcon.setVisibility(View.GONE);

        mVideoIcon.setOnClickListener(null);
        mVideoIcon.setVisibility(View.GONE);

        mInfo.setVisibility(View.GONE);

        mAnimatable = null;

        // Player objects exist only after an inline play; the manager's media player is reset
        // before its references are dropped.
        if (mVideoPlayerManager != null) {
            mVideoPlayerManager.resetMediaPlayer();
            mVideoPlayerManager = null;
            mVideoPlayer = null;
            videoListener = null;
            // Removes the inflated player so the next inline play adds a fresh one to an empty
            // holder.
            mVideoHolder.removeAllViews();
        }

        mCircleBackground.setVisibility(View.GONE);
        mLikeAnimatedView.setVisibility(View.GONE);
    }

    /**
     * Order matters: mPost first, then text and counts, then the thumbnail, then the media branch,
     * which overrides the thumbnail click listener, then the buttons and vote colors.
     */
    public void populate(final Post post) {

        // Set first because setThumbnail below reads mPost to choose blurred, postprocessed or
        // plain loading.
        mPost = post;

        setTitle(post.getTitle());

        setCommentsCount(post.getNumReplies());
        setSharedCount(post.getShares());
        setArribasCount(post.getUps());
        setMuertesCount(post.getDowns());

        // Also installs doubleTapListener on the thumbnail whenever the URL is not null.
        setThumbnail(post.getThumbnail());

        // Shared by title, comments and, depending on the branch, thumbnail; tracks the tapped
        // view's resource name before opening details.
        final View.OnClickListener detailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleTrackerUtil.trackEvent(mContext, "post", "details", mContext.getResources().getResourceName(v.getId()));
                mContext.startActivity(PostDetailsActivity.newInstanceIntent(mContext, post));
            }
        };

        // In this branch iconToUse is always set: GIF icon for non-NSFW WebM/MP4, NSFW icon when
        // the flag is on and the post is NSFW, then video or GIF icon in every case except an NSFW
        // post with the flag on that is not detailed.
        if (post.isVideo() || post.isWebM()) {

            if ((post.isWebM() || post.isMp4()) && !post.isNsfw()) {
                iconToUse = mGifIcon;
            }

            if (NaoEntreAkiApplication.shouldShowNSFW() && post.isNsfw()) {
                iconToUse = mNsfwIcon;
                mThumbnail.setOnClickListener(detailsListener);
            }

            // Example: an NSFW MP4 with the flag on shows only the NSFW icon in the list and opens
            // details on tap; the same post when detailed gets the GIF icon and the video
            // listener.
            if (!post.isNsfw() || !NaoEntreAkiApplication.shouldShowNSFW() || post.isDetailed()) {

                // YouTube posts do not play inline here; icon and thumbnail both open details.
                if (post.isYoutube()) {
                    videoListener = detailsListener;
                    iconToUse = mVideoIcon;
                } else {
                    // Builds videoListener, which opens the link externally or, for posts matching
                    // isMediaCenter, isIbxk or isWebM, creates the player and replaces these click
                    // listeners with a replay toggle.
                    prepareVideoListener();
                    iconToUse = mGifIcon;
                }
                iconToUse.setOnClickListener(videoListener);

                // The thumbnail's touches go through doubleTapListener, which calls callOnClick,
                // so this listener still runs on a single tap.
                mThumbnail.setOnClickListener(videoListener);
            }

            iconToUse.setVisibility(View.VISIBLE);
        } else if (post.isGif() || post.isGifV()) {

            // The first tap starts loading the full GIF and swaps in a pause/resume toggle; if the
            // load yields no animation, gifListener puts this listener back as the retry handler.
            final View.OnClickListener loadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept so gifListener can reinstall this same listener for a retry.
                    final View.OnClickListener retryListener = this;
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.startAnimation(mAnimation);

                    ControllerListener<ImageInfo> gifListener = new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo,
                                                    Animatable anim) {
                            mAnimatable = anim;
                            mProgress.setVisibility(View.GONE);
                            mProgress.setAnimation(null);
                            // Only an animated result starts playing and hides the GIF icon. A
                            // still one (the thumbnail, when the GIF failed) leaves the next tap
                            // to load the GIF again.
                            if (mAnimatable != null) {
                                mAnimatable.start();
                                mGifIcon.setVisibility(View.GONE);
                            } else {
                                mThumbnail.setOnClickListener(retryListener);
                                mGifIcon.setOnClickListener(retryListener);
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // Ends as a still result does.
                            onFinalImageSet(id, null, null);
                        }
                    };

                    // The thumbnail URL is the low-res placeholder while the link loads; autoplay
                    // is off so the animation starts only in onFinalImageSet, and the old
                    // controller is passed for reuse.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(ImageRequest.fromUri(post.getThumbnail().getUrl()))
                            .setImageRequest(ImageRequest.fromUri(post.getLink()))
                            .setAutoPlayAnimations(false)
                            .setControllerListener(gifListener)
                            .setOldController(mThumbnail.getController())
                            .build();

                    // Toggles the running animation and shows the GIF icon while paused.
                    View.OnClickListener animationListener = new View.OnClickListener() {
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

                    // Replaces the load listener so later taps pause or resume instead of fetching
                    // again, before the controller starts: a result it has at once (a failure
                    // among them) already calls gifListener, whose retry listener must stay.
                    mThumbnail.setOnClickListener(animationListener);
                    mGifIcon.setOnClickListener(animationListener);
                    mThumbnail.setController(controller);
                }
            };

            // Until tapped, the GIF icon shows and both icon and thumbnail start the load.
            mGifIcon.setVisibility(View.VISIBLE);
            mGifIcon.setOnClickListener(loadListener);
            mThumbnail.setOnClickListener(loadListener);
        } else {
            // Posts with no playable or animated media open details on a thumbnail tap.
            setThumbnailClickListener(detailsListener);

            // Galleries only toggle the NSFW icon.
            if (post.isGallery()) {
                setNsfwIconVisibility(NaoEntreAkiApplication.shouldShowNSFW() && post.isNsfw());
            } else if (!setNsfwIconVisibility(NaoEntreAkiApplication.shouldShowNSFW() && post.isNsfw())) {
                setGifIconVisibility(post.isGif() || post.isGifV());
            }
        }

        // Starts without a bitmap; the postprocessors in setThumbnail later replace it with one
        // carrying a copy of the decoded image.
        setShareClickedListener(new OnPostSharedListener(mContext, post, this, null, post.getTitle(), null));
        // Opens the same menu as a long press.
        setShareMoreClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextMenu();
            }
        });
        // true marks the up-vote listener and false the down-vote one; both get this holder.
        setArribaClickedListener(new OnPostVoteListener(post, this, true));
        setMuerteClickedListener(new OnPostVoteListener(post, this, false));

        setTitleClickedListener(detailsListener);
        setCommentsClickedListener(detailsListener);


        // Colors the vote buttons and re-renders both counts from mPost.
        setUpVoted(post.isUpVoted());
        setDownVoted(post.isDownVoted());
    }

    /**
     * populate plus the author header; with no user the nickname is empty, the avatar is left as
     * it was and both badges are hidden.
     */
    public void populateWithHeader(final Post post) {
        populate(post);

        setNickname(post.getUser() != null ? post.getUser().getNick() : null);
        setCreated(post.getCreatedUtc());
        setAvatar(post.getUser() != null ? post.getUser().getPublicAvatarUrl() : null);
        // Also makes the header open the author's info screen.
        setInfoVisibility(true);
        mModerator.setVisibility(post.getUser() != null && post.getUser().isModerator() ? View.VISIBLE : View.GONE);
        mDeveloper.setVisibility(post.getUser() != null && post.getUser().isDev() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only builds the handler; it runs later on a tap from the icon, thumbnail or single-tap
     * gesture.
     */
    protected void prepareVideoListener() {
        videoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts matching none of these open the link with ACTION_VIEW in a new task
                // instead of playing inline.
                if (!mPost.isMediaCenter() && !mPost.isIbxk() && !mPost.isWebM()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setData(Uri.parse(mPost.getLink()));
                    view.getContext().startActivity(browserIntent);
                } else {
                    // The spinner shows only while a video loads here; the browser has its own.
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.startAnimation(mAnimation);
                    // Create my VideoPlayerManager that manages only one video in UI at a time
                    if (mVideoPlayer == null) {
                        // Built once per binding, guarded by mVideoPlayer being null; later calls
                        // skip straight to playNewVideo with the existing player. The change
                        // callback is left empty, and the player listener below drives the UI.
                        mVideoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
                            @Override
                            public void onPlayerItemChanged(MetaData metaData) {
                            }
                        });

                        // Inflated without attaching so its layout params can be set before
                        // addView below.
                        mVideoPlayer = (VideoPlayerView) LayoutInflater.from(mContext).inflate(R.layout.include_post_videoview, mVideoHolder, false);

                        // Set the media player listener
                        mVideoPlayer.addMediaPlayerListener(new SimpleMainThreadMediaPlayerListener() {

                            @Override
                            public void onVideoCompletionMainThread() {
                                // When playback completes, the thumbnail's click (replayListener)
                                // runs; the state is then PLAYBACK_COMPLETED, so it stops playback
                                // and shows the icon again.
                                if (mVideoPlayer != null && !mVideoPlayer.isPlaying()) {
                                    mThumbnail.callOnClick();
                                }
                            }

                            @Override
                            public void onVideoStoppedMainThread() {
                                // Stop, prepare and error all hide the spinner; stop and error
                                // show the icon again, prepare hides it.
                                iconToUse.setVisibility(View.VISIBLE);
                                mProgress.setVisibility(View.GONE);
                                mProgress.setAnimation(null);
                            }

                            @Override
                            public void onVideoPreparedMainThread() {
                                iconToUse.setVisibility(View.GONE);
                                mProgress.setVisibility(View.GONE);
                                mProgress.setAnimation(null);
                            }

                            @Override
                            public void onErrorMainThread(int what, int extra) {
                                try {
                                    iconToUse.setVisibility(View.VISIBLE);
                                    mProgress.setVisibility(View.GONE);
                                    mProgress.setAnimation(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Toggles by player state: any state other than STARTED or
                        // PLAYBACK_COMPLETED starts the link again with the spinner, while those
                        // two stop playback. If anything in the try throws, playback is started
                        // again.
                        View.OnClickListener replayListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mVideoPlayer != null) {
                                    try {
                                        if (mVideoPlayer.getCurrentState() != MediaPlayerWrapper.State.STARTED
                                                && mVideoPlayer.getCurrentState() != MediaPlayerWrapper.State.PLAYBACK_COMPLETED) {
                                            mProgress.setVisibility(View.VISIBLE);
                                            mProgress.startAnimation(mAnimation);
                                            mVideoPlayerManager.playNewVideo(null, mVideoPlayer, mPost.getLink());
                                        } else {
                                            mVideoPlayerManager.stopAnyPlayback();
                                            iconToUse.setVisibility(View.VISIBLE);
                                            mProgress.setVisibility(View.GONE);
                                            mProgress.setAnimation(null);
                                        }
                                    } catch (Exception e) {
                                        mProgress.setVisibility(View.VISIBLE);
                                        mProgress.startAnimation(mAnimation);
                                        mVideoPlayerManager.playNewVideo(null, mVideoPlayer, mPost.getLink());
                                    }
                                }
                            }
                        };

                        // Replaces the listeners populate set, so from here on the icon, thumbnail
                        // and player all toggle playback.
                        mThumbnail.setOnClickListener(replayListener);
                        mVideoPlayer.setOnClickListener(replayListener);
                        iconToUse.setOnClickListener(replayListener);
                        // Same size as the thumbnail, which setThumbnail may have fixed to screen
                        // width and a scaled height.
                        mVideoPlayer.setLayoutParams(mThumbnail.getLayoutParams());
                        // Player touches go through the same gesture handling, so single taps
                        // there are routed by onSingleTapConfirmed rather than the player's own
                        // click listener.
                        mVideoPlayer.setOnTouchListener(doubleTapListener);
                        mVideoHolder.addView(mVideoPlayer);
                    }

                    // Posted through the Activity's runOnUiThread, which runs it at once when
                    // already on the UI thread; with any other context it runs directly.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoPlayerManager.playNewVideo(null, mVideoPlayer, mPost.getLink());
                            }
                        });
                    } else {
                        mVideoPlayerManager.playNewVideo(null, mVideoPlayer, mPost.getLink());
                    }
                }
            }
        };
    }

    public void setTitleClickedListener(View.OnClickListener listener) {
        mTitle.setOnClickListener(listener);
    }

    public void setCommentsClickedListener(View.OnClickListener listener) {
        mCommentsCount.setOnClickListener(listener);
        mCommentsView.setOnClickListener(listener);
    }

    /**
     * The listener must be an OnPostSharedListener or null, or the cast throws ClassCastException.
     * It is stored for the context menu's save, and the share button is made visible.
     */
    public void setShareClickedListener(View.OnClickListener listener) {
        shareListener = (OnPostSharedListener) listener;
        mShare.setOnClickListener(listener);
        mShare.setVisibility(View.VISIBLE);
    }

    public void setShareMoreClickedListener(View.OnClickListener listener) {
        mShareMore.setOnClickListener(listener);
        mShareMore.setVisibility(View.VISIBLE);
    }

    public void setArribaClickedListener(View.OnClickListener listener) {
        mArribaView.setOnClickListener(listener);
    }

    public void setMuerteClickedListener(View.OnClickListener listener) {
        mMuerteView.setOnClickListener(listener);
    }

    public void setThumbnailClickListener(View.OnClickListener listener) {
        mThumbnail.setOnClickListener(listener);
    }

    /**
     * Renders the title as HTML; null gives an empty title.
     */
    public void setTitle(String title) {
        mTitle.setText(title != null ? Html.fromHtml(title) : "");
    }

    /**
     * Sizes the thumbnail to screen width and asks for a server-scaled image; an empty URL loads
     * nothing and leaves the image clear() set.
     */
    public void setThumbnail(@NonNull Thumbnail thumb) {

        if (!TextUtils.isEmpty(thumb.getUrl())) {

            // Width over height; e.g. 640x480 gives 1.333.
            double ratio = (double) thumb.getWidth() / thumb.getHeight();

            int height;

            if (thumb.getWidth() > 0) {
                // Keeps the aspect ratio at screen width: with a 1080 px screen and ratio 1.333,
                // 1080 / 1.333 gives 810.
                height = (int) (DisplayUtils.SCREEN_WIDTH / ratio);
                mThumbnail.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.SCREEN_WIDTH, height));

                String url;

                // Narrower images are requested at their own size (w=640&h=480 for the example);
                // wider ones at screen width and the scaled height, e.g. 2160x1620 on a 1080
                // screen gives w=1080&h=810.
                if (thumb.getWidth() < DisplayUtils.SCREEN_WIDTH) {
                    // Appends "?" when the URL has no query and "&" when it already has a
                    // parameter; a bare path becomes path?w=...&h=..., and the watermark parameter
                    // is added only if absent.
                    url = thumb.getUrl()
                            + (thumb.getUrl().contains("?") ? "" : "?")
                            + (thumb.getUrl().contains("=") ? "&" : "")
                            + "w=" + thumb.getWidth()
                            + "&h=" + thumb.getHeight()
                            + (thumb.getUrl().contains("watermark=neaki") ? "" : "&watermark=neaki");
                } else {
                    url = thumb.getUrl()
                            + (thumb.getUrl().contains("?") ? "" : "?")
                            + (thumb.getUrl().contains("=") ? "&" : "")
                            + "w=" + DisplayUtils.SCREEN_WIDTH
                            + "&h=" + height
                            + (thumb.getUrl().contains("watermark=neaki") ? "" : "&watermark=neaki");
                }

                setThumbnail(url);
            } else {
                // Unknown width: only the watermark parameter is added, joined with "&" when a
                // query exists and "?" otherwise.
                setThumbnail(thumb.getUrl() + (thumb.getUrl().contains("watermark=neaki") ? "" : (thumb.getUrl().contains("?") ? "&" : "?") + "watermark=neaki"));
            }
        }
    }

    /**
     * Three ways to load: NSFW with the flag on is blurred, other non-playable posts capture a
     * bitmap for sharing, playable posts load with no postprocessor. A null URL shows Uri.EMPTY.
     */
    public void setThumbnail(String url) {
        if (url != null) {

            Uri uri = Uri.parse(url);

            // NSFW posts with the flag off evict this URI from Fresco's caches before loading.
            if (mPost.isNsfw() && !NaoEntreAkiApplication.shouldShowNSFW()) {
                Fresco.getImagePipeline().evictFromCache(uri);
            }

            // The view shows the blurred copy written into destBitmap. The share listener gets a
            // copy of the unblurred source bitmap, which the pipeline reuses once this returns.
            if (mPost.isNsfw() && NaoEntreAkiApplication.shouldShowNSFW()) {
                setThumbnailController(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
                                setShareClickedListener(new OnPostSharedListener(mContext, mPost, PostViewHolder.this, null, mPost.getTitle(), sourceBitmap.copy(sourceBitmap.getConfig(), false)));
                                new BlurPostprocessor(mContext, 25, 2).process(destBitmap, sourceBitmap);
                            }
                        }).build());
            } else if (!mPost.isPlayable()) {
                // Captures a copy of the decoded bitmap, which the pipeline owns, so Share and the
                // context menu's save can use it later. Playable posts skip this and load with no
                // postprocessor.
                setThumbnailController(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(Bitmap bitmap) {
                                super.process(bitmap);
                                setShareClickedListener(new OnPostSharedListener(mContext, mPost, PostViewHolder.this, null, mPost.getTitle(), bitmap.copy(bitmap.getConfig(), false)));
                            }
                        }).build());
            } else {
                // No postprocessor, so the share listener of a playable post keeps no bitmap.
                mThumbnail.setImageURI(uri);
            }

            // Set for every non-null URL, so single, double and long taps work on the image.
            mThumbnail.setOnTouchListener(doubleTapListener);
        } else {
            mThumbnail.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Passing the current controller as the old one lets Fresco reuse it for the new request on
     * the same view.
     */
    private void setThumbnailController(ImageRequest request) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mThumbnail.getController())
                .setImageRequest(request)
                .build();
        mThumbnail.setController(controller);
    }

    /**
     * Formats the lowercased resource with the count and a plural suffix: 1 gives no suffix, 0 or
     * 2 give "s". The three setters below follow the same pattern.
     */
    public void setCommentsCount(int commentsCount) {
        mCommentsCount.setText(String.format(mContext.getString(R.string.comment).toLowerCase(), commentsCount, commentsCount != 1 ? "s" : ""));
    }

    public void setSharedCount(int shareCount) {
        mSharedCount.setText(String.format(mContext.getString(R.string.share).toLowerCase(), shareCount, shareCount != 1 ? "s" : ""));
    }

    public void setArribasCount(int arribasCount) {
        mArribasCount.setText(String.format(mContext.getString(R.string.arriba).toLowerCase(), arribasCount, arribasCount != 1 ? "s" : ""));
    }

    public void setMuertesCount(int muertesCount) {
        mMuertesCount.setText(String.format(mContext.getString(R.string.muerte).toLowerCase(), muertesCount, muertesCount != 1 ? "s" : ""));
    }

    public void setNickname(String nickname) {
        mNickname.setText(nickname == null ? "" : nickname);
    }

    /**
     * Parses the UTC string, shifts it with decreaseTimeZone, then formats the period up to now;
     * edited posts append the edited label, and null clears the text.
     */
    public void setCreated(String created) {
        if (created != null) {
            Date date = DateUtils.dateFromUTC(created);

            if (mPost.isEdited()) {
                mCreated.setText(DateUtils.formattedPeriod(DateUtils.decreaseTimeZone(date, 3), new Date()) + " " + mContext.getResources().getString(R.string.edited_label));
            } else {
                mCreated.setText(DateUtils.formattedPeriod(DateUtils.decreaseTimeZone(date, 3), new Date()));
            }
        } else {
            mCreated.setText("");
        }
    }

    /**
     * null leaves the current image, which clear() set to transparent.
     */
    public void setAvatar(String avatar) {
        if (avatar != null) {
            mAvatar.setImageURI(Uri.parse(avatar));
        }
    }

    public void setGifIconVisibility(boolean visible) {
        mGifIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown only when the NSFW flag is also on; returns the argument, not the resulting
     * visibility.
     */
    public boolean setNsfwIconVisibility(boolean visible) {
        mNsfwIcon.setVisibility(NaoEntreAkiApplication.shouldShowNSFW() && visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    /**
     * Hiding keeps any earlier click listener; showing installs one that opens the bound user's
     * info screen.
     */
    public void setInfoVisibility(boolean visible) {
        mInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(UsersInfoActivity.newInstanceIntent(mContext, mPost.getUser()));
                }
            });
        }
    }

    /**
     * Both counts are re-read from mPost, so a caller must update the post's counts before calling
     * for the new numbers to show.
     */
    public void setUpVoted(boolean upVoted) {
        if (upVoted) {
            mArribaView.setColorFilter(mContext.getResources().getColor(R.color.primary));
        } else {
            mArribaView.setColorFilter(null);
        }
        setArribasCount(mPost.getUps());
        setMuertesCount(mPost.getDowns());
    }

    public void setDownVoted(boolean downVoted) {
        if (downVoted) {
            mMuerteView.setColorFilter(mContext.getResources().getColor(R.color.primary));
        } else {
            mMuerteView.setColorFilter(null);
        }
        setArribasCount(mPost.getUps());
        setMuertesCount(mPost.getDowns());
    }

    /**
     * Scales the like image and its circle from 0.1: the circle grows over 0–200 ms and fades over
     * 150–350 ms, and the image grows over 0–300 ms and shrinks over 300–600 ms; both hide when
     * the set ends.
     */
    private void animateLike() {

        mCircleBackground.setVisibility(View.VISIBLE);
        mLikeAnimatedView.setVisibility(View.VISIBLE);

        mCircleBackground.setScaleY(0.1f);
        mCircleBackground.setScaleX(0.1f);
        // Reset to opaque because the previous run ended with alpha 0.
        mCircleBackground.setAlpha(1f);

        mLikeAnimatedView.setScaleY(0.1f);
        mLikeAnimatedView.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(mCircleBackground, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(mCircleBackground, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(mCircleBackground, "alpha", 1f, 0.f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(mLikeAnimatedView, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(mLikeAnimatedView, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(mLikeAnimatedView, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(mLikeAnimatedView, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        // The shrink is chained after the grow of the image, not started with the set.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCircleBackground.setVisibility(View.GONE);
                mLikeAnimatedView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * The list always has two items, save (video or image, chosen by isPlayable) and report, so
     * index 0 saves and index 1 reports.
     */
    private void showContextMenu() {
        mThumbnail.setHapticFeedbackEnabled(true);
        mThumbnail.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        final ArrayList<String> options = new ArrayList<>();

        if (mPost.isPlayable()) {
            options.add("Fazer download como vídeo");
        } else {
            options.add("Salvar imagem");
        }

        options.add("Denunciar post");

        new AlertDialog.Builder(mContext)
                .setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0 && options.size() > 1) {
                            // Nothing happens if no share listener has been set.
                            if (shareListener != null) {
                                shareListener.saveToFile(false);
                            }
                        } else {
                            // Reporting needs a login; otherwise the login screen opens and the
                            // request is tracked.
                            if (NaoEntreAkiApplication.isLogged()) {
                                List<String> listItems = new ArrayList<>();

                                for (Reason item : NaoEntreAkiApplication.getReportReasons()) {
                                    listItems.add(item.getMessage());
                                }
                                // Each report starts with no reason, not the last report's.
                                mReasonId = null;

                                // -1 checks no item, so pressing OK without a choice sends the
                                // report with a null reason.
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.action_report_title)
                                        .setSingleChoiceItems(listItems.toArray(new CharSequence[listItems.size()]), -1, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dialog positions match getReportReasons, since the
                                                // labels were built from that list in order.
                                                mReasonId = NaoEntreAkiApplication.getReportReasons().get(which).getId();
                                            }
                                        })
                                        .setPositiveButton(R.string.action_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                        Report report = new Report();
                                                        report.setReferenceId(mPost.getId());
                                                        report.setReasonId(mReasonId);
                                                        report.setType("post");

                                                        // The callbacks use the application context and
                                                        // Toast, so they do not depend on this holder's
                                                        // views.
                                                        ReportBusiness.getInstance().report(NaoEntreAkiApplication.getAuthorized().getAuth(), report, new Callback<String>() {
                                                            @Override
                                                            public void success(String s, Response response) {
                                                                GoogleTrackerUtil.trackEvent(NaoEntreAkiApplication.getContext(), "report", "success", mReasonId);
                                                                Toast.makeText(NaoEntreAkiApplication.getContext(), R.string.report_sent, Toast.LENGTH_LONG).show();
                                                            }

                                                            @Override
                                                            public void failure(RetrofitError error) {
                                                                GoogleTrackerUtil.trackEvent(NaoEntreAkiApplication.getContext(), "report", "error", ResponseUtil.getErrorLog(error));
                                                                Toast.makeText(NaoEntreAkiApplication.getContext(), ResponseUtil.getErrorString(error), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    }
                                                })
                                        .setNegativeButton(R.string.action_cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                })
                                        .create();

                                alertDialog.show();

                                // Tracked when the dialog opens, apart from the success or error
                                // events sent after the report.
                                GoogleTrackerUtil.trackEvent(mContext, "report", mPost.getSaveAs());
                            } else {
                                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(loginIntent);
                                GoogleTrackerUtil.trackEvent(mContext, "login", "request");
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Assigned once in the constructor and shared by thumbnail and player, so both route taps the
     * same way.
     */
    private final View.OnTouchListener doubleTapListener;
}
