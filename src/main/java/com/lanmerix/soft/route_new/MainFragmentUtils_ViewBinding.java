/*
 * Binds the seven views that MainFragmentUtils uses (the list, the note views, the device list,
 * the link text and the refresh layout) from a given root view by resource id, and nulls them on
 * unbind.
 */
package com.lanmerix.soft.route_new;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.route_new.web.RefreshLayout;

public class MainFragmentUtils_ViewBinding implements Unbinder {
  private MainFragmentUtils target;

  /**
   * Unlike MainActivity_ViewBinding there is only this constructor, so a root view must be
   * supplied; each lookup throws, naming the quoted field, if the id is missing or has another
   * type.
   */
  @UiThread
  public MainFragmentUtils_ViewBinding(MainFragmentUtils target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
    target.note_tv = Utils.findRequiredViewAsType(source, R.id.note_tv, "field 'note_tv'", TextView.class);
    target.nodeviceNote_rl = Utils.findRequiredViewAsType(source, R.id.nodeviceNote_rl, "field 'nodeviceNote_rl'", RelativeLayout.class);
    target.nodeviceNote_ll = Utils.findRequiredViewAsType(source, R.id.nodeviceNote_ll, "field 'nodeviceNote_ll'", LinearLayout.class);
    target.deviceList_ll = Utils.findRequiredViewAsType(source, R.id.deviceList_ll, "field 'deviceList_ll'", LinearLayout.class);
    target.link_tv = Utils.findRequiredViewAsType(source, R.id.link_tv, "field 'link_tv'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_ly, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragmentUtils target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.note_tv = null;
    target.nodeviceNote_rl = null;
    target.nodeviceNote_ll = null;
    target.deviceList_ll = null;
    target.link_tv = null;
    target.refreshLayout=null;
  }
}
