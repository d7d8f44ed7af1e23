/*
 * Connects WifiSettingFragment's two @BindView fields to views in its layout and clears them
 * again; ButterKnife.bind in initView creates this object, and onDestroyView calls unbind.
 */
package com.lanmerix.soft.route_new.wifiSetting.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.common.utils.RoundTextView;
import com.lanmerix.soft.route_new.R;

public class WifiSettingFragment_ViewBinding implements Unbinder {
  private WifiSettingFragment target;

  @UiThread
  public WifiSettingFragment_ViewBinding(WifiSettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is of another
    // type, so a layout change fails at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
    target.loginTv = Utils.findRequiredViewAsType(source, R.id.login_tv, "field 'loginTv'", RoundTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiSettingFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loginTv = null;
  }
}
