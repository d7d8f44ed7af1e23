package com.lanmerix.soft.route_new.utils.adpater;

import android.view.View;
import android.view.ViewGroup;

/**
 * Taps on a row of a RecyclerCommonAdapter; position is the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position);

    boolean onItemLongClick(ViewGroup parent, View view, int position);
}
