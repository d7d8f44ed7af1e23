package com.lanmerix.soft.route_new.utils.sectionAdapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.route_new.utils.adpater.RecyclerViewHolder;

/**
 * Holder of a header or item row of a BaseEntityAdapter: a RecyclerViewHolder whose colour and
 * drawable setters take resource ids.
 */
public class BaseEntityHolder extends RecyclerViewHolder {

    public BaseEntityHolder(View itemView) {
        super(itemView);
    }

    public BaseEntityHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        tv.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }

    /**
     * VISIBLE when visible, else GONE.
     */
    public BaseEntityHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseEntityHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseEntityHolder setBackgroundDrawable(int viewId, int drawableRes) {
        View view = getView(viewId);
        view.setBackgroundResource(drawableRes);
        return this;
    }

    /**
     * colorRes is a colour resource id (R.color.*).
     */
    @Override
    public BaseEntityHolder setBackgroundColor(int viewId, int colorRes) {
        super.setBackgroundColor(viewId, ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }
}
