/*
 * Assigns the eight view fields of a RankingViewHolder by looking up their ids in the row view,
 * and unbind sets them back to null. A binding can be unbound only once: the second unbind call
 * throws.
 */
package com.dorrono.naoentreaki.ui.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class RankingViewHolder_ViewBinding implements Unbinder {
  private RankingViewHolder target;

  @UiThread
  public RankingViewHolder_ViewBinding(RankingViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.mPosition = Utils.findRequiredViewAsType(source, R.id.user_position, "field 'mPosition'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    target.mNick = Utils.findRequiredViewAsType(source, R.id.user_nick, "field 'mNick'", TextView.class);
    target.mAge = Utils.findRequiredViewAsType(source, R.id.user_age, "field 'mAge'", TextView.class);
    target.mScore = Utils.findRequiredViewAsType(source, R.id.scoreView, "field 'mScore'", TextView.class);
    target.mToday = Utils.findRequiredViewAsType(source, R.id.todayView, "field 'mToday'", TextView.class);
    target.mWeek = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeek'", TextView.class);
    target.mMonth = Utils.findRequiredViewAsType(source, R.id.monthView, "field 'mMonth'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingViewHolder target = this.target;
    // After the first unbind, target is null, so any later call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are nulled, which marks the binding as
    // used even if a later assignment fails.
    this.target = null;

    target.mPosition = null;
    target.mAvatar = null;
    target.mNick = null;
    target.mAge = null;
    target.mScore = null;
    target.mToday = null;
    target.mWeek = null;
    target.mMonth = null;
  }
}
