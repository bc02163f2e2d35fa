/*
 * Binds each view field of a ReplyViewHolder to the view with the matching id inside a source
 * view, and clears those fields again on unbind. The constructor fills all eleven fields at once
 * through Butter Knife's Utils.findRequiredViewAsType, which throws if an id is absent or has
 * another view type. The target reference is the only state: it is set in the constructor and
 * nulled by the first unbind, so a second unbind throws.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class ReplyViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null marks the bindings as cleared.
   */
  private ReplyViewHolder target;

  @UiThread
  public ReplyViewHolder_ViewBinding(ReplyViewHolder target, View source) {
    this.target = target;

    // The quoted field name goes only into the exception message when the view is missing or of
    // the wrong class.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.profile_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.profile_username, "field 'mNickname'", TextView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit_reply, "field 'mEdit'", TextView.class);
    target.mExclude = Utils.findRequiredViewAsType(source, R.id.exclude_reply, "field 'mExclude'", TextView.class);
    target.mModerator = Utils.findRequiredViewAsType(source, R.id.moderator, "field 'mModerator'", ImageView.class);
    target.mDeveloper = Utils.findRequiredViewAsType(source, R.id.developer, "field 'mDeveloper'", ImageView.class);
    target.mCreatedUtc = Utils.findRequiredViewAsType(source, R.id.created_utc, "field 'mCreatedUtc'", TextView.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.reply_body, "field 'mBody'", TextView.class);
    target.mNestedReply = Utils.findRequiredViewAsType(source, R.id.nested_reply, "field 'mNestedReply'", TextView.class);
    target.mUpCount = Utils.findRequiredViewAsType(source, R.id.up_count, "field 'mUpCount'", TextView.class);
    target.mHolder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mHolder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling the field first makes any later unbind fail on the null
    // check instead of clearing twice.
    ReplyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference keeps the holder from holding on to the row's layout after
    // unbinding.
    target.mAvatar = null;
    target.mNickname = null;
    target.mEdit = null;
    target.mExclude = null;
    target.mModerator = null;
    target.mDeveloper = null;
    target.mCreatedUtc = null;
    target.mBody = null;
    target.mNestedReply = null;
    target.mUpCount = null;
    target.mHolder = null;
  }
}
