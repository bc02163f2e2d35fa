/*
 * Binds each view field of a UserReplyViewHolder to the view with the matching id inside a source
 * view, and clears the fields again on unbind. All seven lookups go through Butter Knife's
 * findRequiredViewAsType, which throws if an id is absent or has the wrong type. The target
 * reference is nulled by the first unbind, so a second call throws.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class UserReplyViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private UserReplyViewHolder target;

  @UiThread
  public UserReplyViewHolder_ViewBinding(UserReplyViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears only in the error raised for a missing or mistyped view.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.profile_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.profile_username, "field 'mNickname'", TextView.class);
    target.mCreatedUtc = Utils.findRequiredViewAsType(source, R.id.created_utc, "field 'mCreatedUtc'", TextView.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.reply_body, "field 'mBody'", TextView.class);
    target.mPostTitle = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'mPostTitle'", TextView.class);
    target.mElapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsed_time, "field 'mElapsedTime'", TextView.class);
    target.mReplyHolder = Utils.findRequiredViewAsType(source, R.id.user_reply_holder, "field 'mReplyHolder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserReplyViewHolder target = this.target;
    // Guards against a second unbind; the field is nulled right after, before the views are
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing the views lets the row layout be collected once the holder no longer needs it.
    target.mAvatar = null;
    target.mNickname = null;
    target.mCreatedUtc = null;
    target.mBody = null;
    target.mPostTitle = null;
    target.mElapsedTime = null;
    target.mReplyHolder = null;
  }
}
