/*
 * Connects the views of the email sign-up layout to RegisterEmailActivity's fields and sends
 * clicks on code_tv and round_text to its onClick, which tells them apart by id. The constructor
 * finds, type-checks and assigns each view. unbind clears the fields and the two stored listeners,
 * and it works only once.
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

public class RegisterEmailActivity_ViewBinding implements Unbinder {
  /**
   * A null value here means unbind has already run.
   */
  private RegisterEmailActivity target;

  /**
   * Kept so unbind can remove the listener after the target's own field has been cleared.
   */
  private View codeTvView;

  /**
   * Same role as codeTvView, for the submit view.
   */
  private View roundTextView;

  @UiThread
  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target) {
    // Uses the decor view as the search root, so all bound ids must be present in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target, View source) {
    this.target = target;

    View view;
    target.readerProtocalCb = Utils.findRequiredViewAsType(source, R.id.reader_protocal_cb, "field 'readerProtocalCb'", CheckBox.class);
    target.receiveNotifyCb = Utils.findRequiredViewAsType(source, R.id.receive_notify_cb, "field 'receiveNotifyCb'", CheckBox.class);
    target.countyTv = Utils.findRequiredViewAsType(source, R.id.county_tv, "field 'countyTv'", TextView.class);
    target.moreIv = Utils.findRequiredViewAsType(source, R.id.more_iv, "field 'moreIv'", ImageView.class);
    // Unlike the phone variant, this binds email_et. A layout without that id makes binding throw
    // with the field name in the message.
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.identifyCodeEt = Utils.findRequiredViewAsType(source, R.id.identify_code_et, "field 'identifyCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    codeTvView = view;
    // A debounced listener ignores a click that arrives before the previous one has been handled,
    // so a double tap cannot request two codes at once.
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
    RegisterEmailActivity target = this.target;
    // Guards against double unbind. The target is copied locally so its fields can still be
    // cleared after the reference is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.readerProtocalCb = null;
    target.receiveNotifyCb = null;
    target.countyTv = null;
    target.moreIv = null;
    target.emailEt = null;
    target.identifyCodeEt = null;
    target.codeTv = null;
    target.pwdEt = null;
    target.roundText = null;

    // The anonymous listeners capture the target, so they are removed here to release the
    // activity.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
