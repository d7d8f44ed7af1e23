/*
 * The constructor finds each of the eight views under source and assigns it to its field on the
 * target. The four clickable views are also kept here, so that unbind can detach their listeners.
 * unbind nulls the target's fields and clears those listeners, after which the activity's view
 * fields are null and must not be used.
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

import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.route_new.R;

/**
 * Binds the annotated views of LoginEmailActivity and routes their clicks to onclick.
 */
public class LoginEmailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null afterwards marks the bindings as released.
   */
  private LoginEmailActivity target;

  /**
   * Kept only so that unbind can remove the click listeners after the target's fields are nulled.
   */
  private View forgetTvView;
  private View userRegistTvView;
  private View disPwdIvView;
  private View roundTextView;

  @UiThread
  public LoginEmailActivity_ViewBinding(LoginEmailActivity target) {
    // Looks views up from the whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginEmailActivity_ViewBinding(final LoginEmailActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field in the message, when the id is missing or the view has another
    // type.
    target.countyTv = Utils.findRequiredViewAsType(source, R.id.county_tv, "field 'countyTv'", TextView.class);
    target.moreIv = Utils.findRequiredViewAsType(source, R.id.more_iv, "field 'moreIv'", ImageView.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwdEt'", EditText.class);
    // The view is looked up untyped so the listener can be attached to it, then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.forget_tv, "field 'forgetTv' and method 'onclick'");
    target.forgetTv = Utils.castView(view, R.id.forget_tv, "field 'forgetTv'", TextView.class);
    forgetTvView = view;
    // The debouncing listener drops repeated taps in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view, so the switch on its id in onclick picks the branch.
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_regist_tv, "field 'userRegistTv' and method 'onclick'");
    target.userRegistTv = Utils.castView(view, R.id.user_regist_tv, "field 'userRegistTv'", TextView.class);
    userRegistTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.disPwd_iv, "field 'disPwd_iv' and method 'onclick'");
    target.disPwd_iv = Utils.castView(view, R.id.disPwd_iv, "field 'disPwd_iv'", ImageView.class);
    disPwdIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    // This view starts the login; debouncing keeps a quick double tap from calling submitLogin
    // twice.
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'onclick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", RoundTextView.class);
    roundTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginEmailActivity target = this.target;
    // A second unbind throws, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countyTv = null;
    target.moreIv = null;
    target.phoneEt = null;
    target.pwdEt = null;
    target.forgetTv = null;
    target.userRegistTv = null;
    target.disPwd_iv = null;
    target.roundText = null;

    // The views are still reachable through the references kept here, even though the target's
    // fields are already null.
    forgetTvView.setOnClickListener(null);
    forgetTvView = null;
    userRegistTvView.setOnClickListener(null);
    userRegistTvView = null;
    disPwdIvView.setOnClickListener(null);
    disPwdIvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
