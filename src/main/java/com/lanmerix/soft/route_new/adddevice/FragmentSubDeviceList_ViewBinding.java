package com.lanmerix.soft.route_new.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.route_new.R;

/**
 * Holds the view ButterKnife.bind sets on the fragment; the fragment keeps this as its Unbinder.
 */
public class FragmentSubDeviceList_ViewBinding implements Unbinder {
  private FragmentSubDeviceList target;

  @UiThread
  public FragmentSubDeviceList_ViewBinding(FragmentSubDeviceList target, View source) {
    this.target = target;

    // Throws if the id is missing or has another type, naming the field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSubDeviceList target = this.target;
    // Unbinding twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
