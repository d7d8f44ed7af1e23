/*
 * Connects LoginMeshgoFragment's seven view fields to views by id and forwards clicks on
 * round_text, pwd_iv and delete_iv to its onClick. The constructor keeps each of these three
 * clickable views in a field so unbind can remove its listener. unbind then nulls every field and
 * can run only once.
 */
package com.lanmerix.soft.route_new.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.route_new.R;

public class LoginMeshgoFragment_ViewBinding implements Unbinder {
  private LoginMeshgoFragment target;

  private View roundTextView;
  private View pwdIvView;
  private View deleteIvView;

  @UiThread
  public LoginMeshgoFragment_ViewBinding(final LoginMeshgoFragment target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are looked up and cast in one call; the clickable ones are
    // fetched first so a listener can be attached.
    target.ssidTv = Utils.findRequiredViewAsType(source, R.id.ssid_tv, "field 'ssidTv'", TextView.class);
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwdEt'", EditText.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'onClick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", RoundTextView.class);
    roundTextView = view;
    // Each click is forwarded to the same onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.netIv = Utils.findRequiredViewAsType(source, R.id.net_iv, "field 'netIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.pwd_iv, "field 'pwdIv' and method 'onClick'");
    target.pwdIv = Utils.castView(view, R.id.pwd_iv, "field 'pwdIv'", ImageView.class);
    pwdIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_iv, "field 'delete_iv' and method 'onClick'");
    target.delete_iv = Utils.castView(view, R.id.delete_iv, "field 'delete_iv'", ImageView.class);
    deleteIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginMeshgoFragment target = this.target;
    // Nulling target on the first call makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all seven view fields on the fragment.
    target.ssidTv = null;
    target.pwdEt = null;
    target.checkbox = null;
    target.roundText = null;
    target.netIv = null;
    target.pwdIv = null;
    target.delete_iv = null;

    // Removing the listeners drops the views' references to the fragment.
    roundTextView.setOnClickListener(null);
    roundTextView = null;
    pwdIvView.setOnClickListener(null);
    pwdIvView = null;
    deleteIvView.setOnClickListener(null);
    deleteIvView = null;
  }
}
