/*
 * ButterKnife binding for MemeGeneratorActivity. The constructor looks up each annotated view by
 * id in a source view and assigns it to the activity's matching field. unbind later sets those
 * fields and the target reference back to null. Utils.findRequiredViewAsType throws when a view is
 * missing or has the wrong type, and its message carries the quoted field name.
 */
package com.dorrono.naoentreaki.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorrono.naoentreaki.R;

public class MemeGeneratorActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  private MemeGeneratorActivity target;

  @UiThread
  public MemeGeneratorActivity_ViewBinding(MemeGeneratorActivity target) {
    // Uses the window's decor view as the source, so setContentView must run before binding, as it
    // does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemeGeneratorActivity_ViewBinding(MemeGeneratorActivity target, View source) {
    this.target = target;

    target.upDecor = Utils.findRequiredViewAsType(source, R.id.upper_text_decorated, "field 'upDecor'", TextView.class);
    target.lwDecor = Utils.findRequiredViewAsType(source, R.id.lower_text_decorated, "field 'lwDecor'", TextView.class);
    target.upText = Utils.findRequiredViewAsType(source, R.id.upper_text, "field 'upText'", EditText.class);
    target.lwText = Utils.findRequiredViewAsType(source, R.id.lower_text, "field 'lwText'", EditText.class);
    target.upAdd = Utils.findRequiredViewAsType(source, R.id.upper_add, "field 'upAdd'", ImageButton.class);
    target.lwAdd = Utils.findRequiredViewAsType(source, R.id.lower_add, "field 'lwAdd'", ImageButton.class);
    target.upRemove = Utils.findRequiredViewAsType(source, R.id.upper_remove, "field 'upRemove'", ImageButton.class);
    target.lwRemove = Utils.findRequiredViewAsType(source, R.id.lower_remove, "field 'lwRemove'", ImageButton.class);
    target.memeBackground = Utils.findRequiredViewAsType(source, R.id.meme_background, "field 'memeBackground'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemeGeneratorActivity target = this.target;
    // A second unbind throws, because the first call nulls target before it clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upDecor = null;
    target.lwDecor = null;
    target.upText = null;
    target.lwText = null;
    target.upAdd = null;
    target.lwAdd = null;
    target.upRemove = null;
    target.lwRemove = null;
    target.memeBackground = null;
  }
}
