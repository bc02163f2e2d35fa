/*
 * Binds the eight views of UserActivity's profile form to its fields: avatar, user name, nickname
 * field, two switches, terms text, and the cancel and save buttons. It nulls them on unbind so the
 * activity no longer holds its views.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target) {
    // Falls back to the window's decor view as the search root, so setContentView has to come
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserActivity_ViewBinding(UserActivity target, View source) {
    this.target = target;

    // The avatar must be a SimpleDraweeView in the layout; any id that is missing or of another
    // type throws an exception naming the field.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.profile_avatar, "field 'avatar'", SimpleDraweeView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", EditText.class);
    target.acceptTerms = Utils.findRequiredViewAsType(source, R.id.accept_terms, "field 'acceptTerms'", SwitchCompat.class);
    target.publicAvatar = Utils.findRequiredViewAsType(source, R.id.public_avatar, "field 'publicAvatar'", SwitchCompat.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", Button.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserActivity target = this.target;
    // Unbinding twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.username = null;
    target.nickname = null;
    target.acceptTerms = null;
    target.publicAvatar = null;
    target.terms = null;
    target.cancel = null;
    target.save = null;
  }
}
