/*
 * Connects the twenty-four view fields of PostViewHolder to the views of a post row. The
 * constructor finds each field's view by id in source and casts all of them except
 * mCircleBackground to the class named. unbind sets every field back to null. The fields filled
 * here include mThumbnail, mGifIcon, mVideoHolder, mVideoIcon and mCommentsView, which
 * PostDetailViewHolder reads.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class PostViewHolder_ViewBinding implements Unbinder {
  private PostViewHolder target;

  @UiThread
  public PostViewHolder_ViewBinding(PostViewHolder target, View source) {
    // target is kept so that unbind clears the same holder; it is the only state this class owns.
    this.target = target;

    // Every lookup is required. A row layout that lacks any of these ids, or holds a view of
    // another class, makes construction throw rather than leaving a field null.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbnail'", SimpleDraweeView.class);
    target.mVideoHolder = Utils.findRequiredViewAsType(source, R.id.video_holder, "field 'mVideoHolder'", LinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ImageView.class);
    target.mCommentsCount = Utils.findRequiredViewAsType(source, R.id.post_comments_count, "field 'mCommentsCount'", TextView.class);
    target.mSharedCount = Utils.findRequiredViewAsType(source, R.id.shared_count, "field 'mSharedCount'", TextView.class);
    target.mArribasCount = Utils.findRequiredViewAsType(source, R.id.arribas_count, "field 'mArribasCount'", TextView.class);
    target.mMuertesCount = Utils.findRequiredViewAsType(source, R.id.muertes_count, "field 'mMuertesCount'", TextView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mModerator = Utils.findRequiredViewAsType(source, R.id.moderator, "field 'mModerator'", ImageView.class);
    target.mDeveloper = Utils.findRequiredViewAsType(source, R.id.developer, "field 'mDeveloper'", ImageView.class);
    target.mCreated = Utils.findRequiredViewAsType(source, R.id.created, "field 'mCreated'", TextView.class);
    target.mGifIcon = Utils.findRequiredViewAsType(source, R.id.ic_post_gif, "field 'mGifIcon'", ImageView.class);
    target.mNsfwIcon = Utils.findRequiredViewAsType(source, R.id.ic_post_nsfw, "field 'mNsfwIcon'", ImageView.class);
    target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.ic_post_video, "field 'mVideoIcon'", ImageView.class);
    target.mShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'mShare'", ImageView.class);
    target.mShareMore = Utils.findRequiredViewAsType(source, R.id.share_more, "field 'mShareMore'", ImageView.class);
    // mCommentsView, mArribaView and mMuerteView are cast to ImageView, so the layout must declare
    // them as ImageView or a subclass of it.
    target.mCommentsView = Utils.findRequiredViewAsType(source, R.id.comments_view, "field 'mCommentsView'", ImageView.class);
    target.mArribaView = Utils.findRequiredViewAsType(source, R.id.arriba_view, "field 'mArribaView'", ImageView.class);
    target.mMuerteView = Utils.findRequiredViewAsType(source, R.id.muerte_view, "field 'mMuerteView'", ImageView.class);
    // The avatar is bound from R.id.post_avatar, a different id from R.id.avatar, which
    // NotificationViewHolder uses.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.post_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.post_info, "field 'mInfo'", RelativeLayout.class);
    target.mLikeAnimatedView = Utils.findRequiredViewAsType(source, R.id.like_animated, "field 'mLikeAnimatedView'", ImageView.class);
    // mCircleBackground is looked up with findRequiredView, so any View type is accepted and only
    // its presence is checked.
    target.mCircleBackground = Utils.findRequiredView(source, R.id.circle_background, "field 'mCircleBackground'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PostViewHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind throws here instead of clearing
    // the holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that reads these fields on the holder gets null, so unbind belongs at the
    // point where the row's views are no longer used.
    target.mTitle = null;
    target.mThumbnail = null;
    target.mVideoHolder = null;
    target.mProgress = null;
    target.mCommentsCount = null;
    target.mSharedCount = null;
    target.mArribasCount = null;
    target.mMuertesCount = null;
    target.mNickname = null;
    target.mModerator = null;
    target.mDeveloper = null;
    target.mCreated = null;
    target.mGifIcon = null;
    target.mNsfwIcon = null;
    target.mVideoIcon = null;
    target.mShare = null;
    target.mShareMore = null;
    target.mCommentsView = null;
    target.mArribaView = null;
    target.mMuerteView = null;
    target.mAvatar = null;
    target.mInfo = null;
    target.mLikeAnimatedView = null;
    target.mCircleBackground = null;
  }
}
