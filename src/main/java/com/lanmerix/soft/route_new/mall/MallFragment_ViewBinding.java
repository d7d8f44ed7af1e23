/*
 * Fills MallFragment's refresh layout, WebView and progress bar from the fragment's view when
 * constructed, and sets them back to null on unbind, so the fragment holds no views after
 * onDestroyView.
 */
package com.lanmerix.soft.route_new.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.web.RefreshLayout;

/**
 * Binds MallFragment's three views. Each lookup throws if the id is missing or the view has
 * another type.
 */
public class MallFragment_ViewBinding implements Unbinder {
  private MallFragment target;

  /**
   * The views are searched for in the view MallFragment passes to ButterKnife.bind in initView.
   */
  @UiThread
  public MallFragment_ViewBinding(MallFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_ly, "field 'refreshLayout'", RefreshLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.webProgressBar = Utils.findRequiredViewAsType(source, R.id.web_progressBar, "field 'webProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MallFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, MallFragment.onKeyDown finds webview null and returns false, leaving the back
    // key to MainActivity.
    target.refreshLayout = null;
    target.webview = null;
    target.webProgressBar = null;
  }
}
