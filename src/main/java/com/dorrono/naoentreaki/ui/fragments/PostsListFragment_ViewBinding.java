/*
 * Sets the fragment's postsView field to the RecyclerView with id actions found in the given view,
 * failing if it is absent or of another type. unbind nulls the field and drops the target, so a
 * second call throws IllegalStateException.
 */
package com.dorrono.naoentreaki.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrono.naoentreaki.R;

public class PostsListFragment_ViewBinding implements Unbinder {
  private PostsListFragment target;

  @UiThread
  public PostsListFragment_ViewBinding(PostsListFragment target, View source) {
    this.target = target;

    target.postsView = Utils.findRequiredViewAsType(source, R.id.actions, "field 'postsView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postsView = null;
  }
}
