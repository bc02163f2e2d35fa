/*
 * Connects the seven view fields of NotificationViewHolder to the views of its row. The
 * constructor looks each one up by id and casts it, and unbind sets them all back to null. unbind
 * may run only once per binding, because it clears its target first.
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

public class NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationViewHolder target;

  @UiThread
  public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
    // Each lookup uses findRequiredViewAsType, which throws if the id is absent from source or the
    // view is of another class. The quoted field name is used in that error message.
    this.target = target;

    target.mActivityHolder = Utils.findRequiredViewAsType(source, R.id.activity_holder, "field 'mActivityHolder'", LinearLayout.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mActionIcon = Utils.findRequiredViewAsType(source, R.id.action_icon, "field 'mActionIcon'", SimpleDraweeView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mActionTaken = Utils.findRequiredViewAsType(source, R.id.action_taken, "field 'mActionTaken'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mElapsedTime = Utils.findRequiredViewAsType(source, R.id.elapsed_time, "field 'mElapsedTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationViewHolder target = this.target;
    // A second call finds target null and throws, instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActivityHolder = null;
    target.mAvatar = null;
    target.mActionIcon = null;
    target.mNickname = null;
    target.mActionTaken = null;
    target.mTitle = null;
    target.mElapsedTime = null;
  }
}
