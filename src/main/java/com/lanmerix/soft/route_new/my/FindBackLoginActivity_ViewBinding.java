/*
 * Connects FindBackLoginActivity to its layout. The constructor looks up each annotated view by
 * id, casts it to the field's type and stores it on the activity. It also hooks code_tv and
 * round_text to the activity's onClick through debouncing listeners, and keeps those two views so
 * unbind can detach them. unbind nulls every view field and can run only once per binding.
 */
package com.lanmerix.soft.route_new.my;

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

public class FindBackLoginActivity_ViewBinding implements Unbinder {
  private FindBackLoginActivity target;

  private View codeTvView;
  private View roundTextView;

  @UiThread
  public FindBackLoginActivity_ViewBinding(FindBackLoginActivity target) {
    // With only the activity given, lookups start at its window's decor view, so the content
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindBackLoginActivity_ViewBinding(final FindBackLoginActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id or a view of another type throws, and the quoted
    // string names the field in that error.
    target.countyTv = Utils.findRequiredViewAsType(source, R.id.county_tv, "field 'countyTv'", TextView.class);
    target.moreIv = Utils.findRequiredViewAsType(source, R.id.more_iv, "field 'moreIv'", ImageView.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
    target.identifyCodeEt = Utils.findRequiredViewAsType(source, R.id.identify_code_et, "field 'identifyCodeEt'", EditText.class);
    // code_tv is both a field and a click source, so it is found once, cast for the field and kept
    // in codeTvView for unbind.
    view = Utils.findRequiredView(source, R.id.code_tv, "field 'codeTv' and method 'onClick'");
    target.codeTv = Utils.castView(view, R.id.code_tv, "field 'codeTv'", TextView.class);
    codeTvView = view;
    // Clicks pass through a debouncing listener before reaching onClick, so rapid repeated taps
    // are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'onClick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", RoundTextView.class);
    roundTextView = view;
    // round_text gets the same debouncing listener and the same onClick, which tells the two
    // buttons apart by view id.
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
    FindBackLoginActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countyTv = null;
    target.moreIv = null;
    target.phoneEt = null;
    target.identifyCodeEt = null;
    target.codeTv = null;
    target.pwdEt = null;
    target.roundText = null;

    // The listeners capture the activity, so removing them stops the views from holding it.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
