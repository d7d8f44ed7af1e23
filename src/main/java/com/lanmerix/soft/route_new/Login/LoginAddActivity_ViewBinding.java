/*
 * Connects LoginAddActivity to its layout: the view-taking constructor looks up six views by id in
 * source, stores them in the activity's fields, and gives the password-toggle, clear and login
 * views debounced click listeners that all call the activity's OnClick. The one-argument
 * constructor uses the window's decor view as source. unbind reverses this and may be called only
 * once.
 */
package com.lanmerix.soft.route_new.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmerix.soft.route_new.R;

public class LoginAddActivity_ViewBinding implements Unbinder {
  private LoginAddActivity target;

  private View disPwdIvView;

  private View deleteIvView;

  private View roundTextView;

  @UiThread
  public LoginAddActivity_ViewBinding(LoginAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginAddActivity_ViewBinding(final LoginAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type, so a layout change surfaces here at bind time.
    target.phone_et = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phone_et'", EditText.class);
    target.netIv = Utils.findRequiredViewAsType(source, R.id.net_iv, "field 'netIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.disPwd_iv, "field 'disPwd_iv' and method 'OnClick'");
    target.disPwd_iv = Utils.castView(view, R.id.disPwd_iv, "field 'disPwd_iv'", ImageView.class);
    // Kept so unbind can detach this listener later.
    disPwdIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.delete_iv, "field 'delete_iv' and method 'OnClick'");
    target.delete_iv = Utils.castView(view, R.id.delete_iv, "field 'delete_iv'", ImageView.class);
    deleteIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'OnClick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", TextView.class);
    roundTextView = view;
    // DebouncingOnClickListener ignores clicks arriving right after a handled one, so a quick
    // double tap does not submit the login twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginAddActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone_et = null;
    target.netIv = null;
    target.disPwd_iv = null;
    target.pwdEt = null;
    target.delete_iv = null;
    target.roundText = null;

    // Removing the listeners stops these views from calling into the activity after unbinding.
    disPwdIvView.setOnClickListener(null);
    disPwdIvView = null;
    deleteIvView.setOnClickListener(null);
    deleteIvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
