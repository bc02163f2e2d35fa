/*
 * Connects an ActivityFragment's notificationView to the RecyclerView with id actions inside the
 * given source view, and releases it again on unbind. Unbind clears the stored target before the
 * field, so a second unbind throws.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrono.naoentreaki.R;

public class ActivityFragment_ViewBinding implements Unbinder {
  private ActivityFragment target;

  @UiThread
  public ActivityFragment_ViewBinding(ActivityFragment target, View source) {
    this.target = target;

    // Binding fails at once, naming the field, if the source has no view with that id or it is not
    // a RecyclerView.
    target.notificationView = Utils.findRequiredViewAsType(source, R.id.actions, "field 'notificationView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationView = null;
  }
}
