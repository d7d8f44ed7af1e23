/*
 * Fixed list header that inflates set_header_layout and adds it as its only child; every
 * constructor leads into the three-argument one, so inflation happens however the view is created.
 */
package com.lanmerix.soft.route_new.wifiSetting.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmerix.soft.route_new.R;

public class SetHeaderView extends LinearLayout {
    View view;

    public SetHeaderView(Context context) {
        this(context, null);
    }

    public SetHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null parent, the layout root's own layout_ attributes are not applied, and
        // addView gives the child default LinearLayout params.
        view = LayoutInflater.from(context).inflate(R.layout.set_header_layout, null);
        addView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
