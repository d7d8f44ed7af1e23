/*
 * Connects the views of the RegisterActivity layout to that activity's fields and sends clicks on
 * code_tv and round_text to its onClick. The constructor looks up each view by id under the given
 * source view, checks its type and stores it on the target. unbind later clears those same fields
 * and detaches the two listeners. unbind can succeed only once, because the target reference it
 * relies on is nulled on the first call.
 */
package com.lanmerix.soft.route_new.my;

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

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a null value marks the binding as already
   * cleared.
   */
  private RegisterActivity target;

  /**
   * Kept apart from the target's field so unbind can still reach the view to remove its listener.
   */
  private View codeTvView;

  /**
   * Same role as codeTvView, for the round_text view.
   */
  private View roundTextView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches from the window's decor view, so every bound id must be somewhere in the activity's
    // current content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name if the id is absent or the view is of another
    // type, so a layout missing any of these ids cannot be bound at all.
    target.readerProtocalCb = Utils.findRequiredViewAsType(source, R.id.reader_protocal_cb, "field 'readerProtocalCb'", CheckBox.class);
    target.receiveNotifyCb = Utils.findRequiredViewAsType(source, R.id.receive_notify_cb, "field 'receiveNotifyCb'", CheckBox.class);
    target.countyTv = Utils.findRequiredViewAsType(source, R.id.county_tv, "field 'countyTv'", TextView.class);
    target.moreIv = Utils.findRequiredViewAsType(source, R.id.more_iv, "field 'moreIv'", ImageView.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
    target.identifyCodeEt = Utils.findRequiredViewAsType(source, R.id.identify_code_et, "field 'identifyCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    codeTvView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'onClick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", RoundTextView.class);
    roundTextView = view;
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
    RegisterActivity target = this.target;
    // A second unbind throws here. The local copy lets the fields be cleared after this.target is
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.readerProtocalCb = null;
    target.receiveNotifyCb = null;
    target.countyTv = null;
    target.moreIv = null;
    target.phoneEt = null;
    target.identifyCodeEt = null;
    target.codeTv = null;
    target.pwdEt = null;
    target.roundText = null;

    // The listeners capture the target, so they are detached to stop the views from holding the
    // activity.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
