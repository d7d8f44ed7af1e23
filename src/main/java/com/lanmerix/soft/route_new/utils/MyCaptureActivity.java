/*
 * Extends the library's QR scan screen by adding a centred white-on-black prompt at the bottom and
 * replacing the text of an existing label. It reaches that label by walking the library's layout
 * from bottomLayout by parent and child index, so the code depends on that exact view structure.
 */
package com.lanmerix.soft.route_new.utils;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerix.soft.route_new.R;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so that the layout exists before findViewById is called.
        super.onCreate(savedInstanceState);
        //设计自己的提示语

        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The y200 dimension sets the bottom margin, which lifts the prompt above the bottom edge.
        txtParams.bottomMargin = (int) getResources().getDimension(R.dimen.y200);

        TextView txtTips = new TextView(getBaseContext());
        txtTips.setLayoutParams(txtParams);
        txtTips.setText(R.string.scanPrompt);
        txtTips.setTextColor(getResources().getColor(R.color.white));
        txtTips.setBackgroundColor(getResources().getColor(R.color.black));
        txtTips.setGravity(Gravity.CENTER);
        // Two parents up from bottomLayout is taken as the root RelativeLayout. Its child 1, then
        // child 0, then child 0 is expected to be the label TextView; any other structure throws
        // ClassCastException or NullPointerException.
        LinearLayout linearLayout = findViewById(R.id.bottomLayout);
        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) linearLayout.getParent();
        RelativeLayout rl = (RelativeLayout) linearLayoutCompat.getParent();

        LinearLayoutCompat linearLayoutCompatTextParent = (LinearLayoutCompat) rl.getChildAt(1);
        RelativeLayout rlleftRightParent = (RelativeLayout) linearLayoutCompatTextParent.getChildAt(0);
        TextView labelTips = (TextView) rlleftRightParent.getChildAt(0);
        labelTips.setText(R.string.scanQrCode);

        // Added last, so the prompt draws above the root's earlier children.
        rl.addView(txtTips);
    }

    /**
     * Left empty, so flash state changes trigger no action in this class.
     */
    @Override
    public void switchFlashImg(int flashState) {
    }
}
