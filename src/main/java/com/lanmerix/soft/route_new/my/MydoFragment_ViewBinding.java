package com.lanmerix.soft.route_new.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerix.soft.route_new.R;

/**
 * Holds the view ButterKnife.bind sets on the fragment; the fragment keeps this as its Unbinder.
 */
public class MydoFragment_ViewBinding implements Unbinder {
  private MydoFragment target;

  @UiThread
  public MydoFragment_ViewBinding(MydoFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or has another type, naming the field in the message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MydoFragment target = this.target;
    // Unbinding twice is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
