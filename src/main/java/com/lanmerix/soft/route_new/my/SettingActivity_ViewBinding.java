/*
 * Binds SettingActivity's two rows to its fields and sends both rows' clicks to its single
 * onClick, which tells them apart by id. unbind reverses this once: it clears the fields, removes
 * the stored views' listeners, and throws if called again.
 */
package com.lanmerix.soft.route_new.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmerix.soft.route_new.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Held apart from the target's field so unbind can still reach the view to remove its listener.
   */
  private View accountManagerTvView;

  private View unloginTvView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the field name if the id is missing from the layout or the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.account_manager_tv, "field 'accountManagerTv' and method 'onClick'");
    target.accountManagerTv = Utils.castView(view, R.id.account_manager_tv, "field 'accountManagerTv'", TextView.class);
    accountManagerTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.unlogin_tv, "field 'unloginTv' and method 'onClick'");
    target.unloginTv = Utils.castView(view, R.id.unlogin_tv, "field 'unloginTv'", TextView.class);
    unloginTvView = view;
    // Debounced, so a rapid second tap on the logout row is dropped and does not open a second
    // action sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountManagerTv = null;
    target.unloginTv = null;

    accountManagerTvView.setOnClickListener(null);
    accountManagerTvView = null;
    unloginTvView.setOnClickListener(null);
    unloginTvView = null;
  }
}
