package com.lanmerix.soft.route_new.web;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-load container (id swipe_ly) of the web pages and the device list. A pull from the top
 * calls the OnLoadListener; setLoading(false) stops the spinner. Whether the content can still
 * scroll up, and so whether a pull starts, is read from the view given to setScrollUpChild.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * The kind of scroll-up child: 3 is a WebView (its scrollY is tested), any other value a
     * plain view (asked whether it can scroll up).
     */
    public static final int TYPE_WEBVIEW = 3;

    private int type;
    private View mScrollUpChild;
    private OnLoadListener onLoadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull gesture of SwipeRefreshLayout is handed on as a load request.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onLoadListener != null) {
                    onLoadListener.onLoad();
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScrollUpChild(View view) {
        mScrollUpChild = view;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * true shows the spinner, false stops it.
     */
    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollUpChild == null) {
            return super.canChildScrollUp();
        }
        if (type == TYPE_WEBVIEW) {
            // A page scrolled down first scrolls back to its top before a pull can load.
            return mScrollUpChild.getScrollY() > 0;
        }
        return mScrollUpChild.canScrollVertically(-1);
    }
}
