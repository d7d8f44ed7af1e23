/*
 * Looks up the fragment's list and label by ID in the given root view and assigns them to its
 * fields; unbind sets them back to null.
 */
package com.lanmerix.soft.route_new.adddevice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lanmerix.soft.route_new.R;

public class FragmentSubDeviceContent_ViewBinding implements Unbinder {
  private FragmentSubDeviceContent target;

  @UiThread
  public FragmentSubDeviceContent_ViewBinding(FragmentSubDeviceContent target, View source) {
    this.target = target;

    // Required lookups: a missing or wrongly typed view throws, with the field name in the
    // message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", XRecyclerView.class);
    target.subDevice_tv = Utils.findRequiredViewAsType(source, R.id.subDevice_tv, "field 'subDevice_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSubDeviceContent target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.subDevice_tv = null;
  }
}
