/*
 * Fragment that only inflates the fragment_msg layout, without attaching it to the container, and
 * adds no behaviour.
 */
package com.lanmerix.soft.route_new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MsgFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_msg, container, false);
  }
}
