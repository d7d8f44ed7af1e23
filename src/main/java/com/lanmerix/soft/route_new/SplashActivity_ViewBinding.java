/*
 * Generated view binder that sets the activity's sp_Menu spinner from the layout, using the
 * window's decor view as the root when no view is given, and fails if the view is missing or not a
 * Spinner. unbind clears that field and the target, and a second unbind throws.
 */
package com.lanmerix.soft.route_new;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.sp_Menu = Utils.findRequiredViewAsType(source, R.id.sp_Menu, "field 'sp_Menu'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sp_Menu = null;
  }
}
