/*
 * Finds the drawer, navigation view, pager and new-post menu button in PostsActivity's layout and
 * assigns them to its fields, then clears them again on unbind.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.dorrono.naoentreaki.R;

public class PostsActivity_ViewBinding implements Unbinder {
  private PostsActivity target;

  @UiThread
  public PostsActivity_ViewBinding(PostsActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostsActivity_ViewBinding(PostsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when a view is missing or is of
    // another type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.newPostButton = Utils.findRequiredViewAsType(source, R.id.fab_new_post, "field 'newPostButton'", FloatingActionsMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mViewPager = null;
    target.newPostButton = null;
  }
}
