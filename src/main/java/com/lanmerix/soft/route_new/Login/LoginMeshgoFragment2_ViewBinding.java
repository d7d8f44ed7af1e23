/*
 * Connects LoginMeshgoFragment2's fields to views by id and forwards clicks on do1_tv, do2_tv and
 * round_text to its onClick, then undoes both in unbind. The constructor keeps each clickable view
 * in a field so that unbind can remove its listener later. Clicks pass through
 * DebouncingOnClickListener before they reach the fragment.
 */
package com.lanmerix.soft.route_new.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.route_new.R;

public class LoginMeshgoFragment2_ViewBinding implements Unbinder {
  private LoginMeshgoFragment2 target;

  private View do1TvView;
  private View do2TvView;
  private View roundTextView;

  @UiThread
  public LoginMeshgoFragment2_ViewBinding(final LoginMeshgoFragment2 target, View source) {
    this.target = target;

    View view;
    // ssid_tv has no click handler, so it is looked up and cast in one call.
    target.ssidTv = Utils.findRequiredViewAsType(source, R.id.ssid_tv, "field 'ssidTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.do1_tv, "field 'do1_tv' and method 'onClick'");
    target.do1_tv = Utils.castView(view, R.id.do1_tv, "field 'do1_tv'", TextView.class);
    do1TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.do2_tv, "field 'do2_tv' and method 'onClick'");
    target.do2_tv = Utils.castView(view, R.id.do2_tv, "field 'do2_tv'", TextView.class);
    do2TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.round_text, "field 'roundText' and method 'onClick'");
    target.roundText = Utils.castView(view, R.id.round_text, "field 'roundText'", RoundTextView.class);
    roundTextView = view;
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
    LoginMeshgoFragment2 target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so they stop pointing at the destroyed view tree.
    target.ssidTv = null;
    target.do1_tv = null;
    target.do2_tv = null;
    target.roundText = null;

    // Removing each listener drops the views' references to the fragment.
    do1TvView.setOnClickListener(null);
    do1TvView = null;
    do2TvView.setOnClickListener(null);
    do2TvView = null;
    roundTextView.setOnClickListener(null);
    roundTextView = null;
  }
}
