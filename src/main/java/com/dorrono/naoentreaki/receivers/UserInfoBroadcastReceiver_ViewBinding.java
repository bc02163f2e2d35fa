/*
 * Connects the receiver's four optional header views to a view tree and later detaches them.
 * ButterKnife.bind on the receiver uses this class, which looks up each view by id under the
 * source; a missing id leaves the field null instead of failing.
 */
package com.dorrono.naoentreaki.receivers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class UserInfoBroadcastReceiver_ViewBinding implements Unbinder {
  private UserInfoBroadcastReceiver target;

  @UiThread
  public UserInfoBroadcastReceiver_ViewBinding(UserInfoBroadcastReceiver target, View source) {
    this.target = target;

    target.avatar = Utils.findOptionalViewAsType(source, R.id.profile_avatar, "field 'avatar'", SimpleDraweeView.class);
    target.username = Utils.findOptionalViewAsType(source, R.id.profile_username, "field 'username'", TextView.class);
    target.postsCount = Utils.findOptionalViewAsType(source, R.id.posts_count, "field 'postsCount'", TextView.class);
    target.commentsCount = Utils.findOptionalViewAsType(source, R.id.comments_count, "field 'commentsCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoBroadcastReceiver target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.username = null;
    target.postsCount = null;
    target.commentsCount = null;
  }
}
