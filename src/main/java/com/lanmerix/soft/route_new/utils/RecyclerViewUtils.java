/*
 * Connects an XRecyclerView's scroll and pull/load events to caller callbacks. addOnScrollListener
 * uses the SwipeRefreshLayout spinner as a scroll indicator. Scrolling down to the last item asks
 * for more data. Going idle clears the spinner and the note three seconds later.
 * setLoadingListener turns on pull-to-refresh and load-more, forwards both to a LoadingListener,
 * and ends each animation after a one-second delay as the callbacks allow.
 */
package com.lanmerix.soft.route_new.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class RecyclerViewUtils {

    /**
     * Both listener objects are captured by the anonymous scroll listener.
     * recyclerViewScrolleListener may be null; swipeRefreshLayout may not.
     */
    public void addOnScrollListener(final XRecyclerView recyclerView,
                                    final SwipeRefreshLayout swipeRefreshLayout,
                                    final RecyclerViewScrolleListener recyclerViewScrolleListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // 当不滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each transition to idle posts its own delayed reset. Several idles
                        // within three seconds each clear the spinner and send onShowNote(null).
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                if (recyclerViewScrolleListener != null) {
                                    recyclerViewScrolleListener.onShowNote(null);
                                }
                            }
                        }, 3000);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取item总数
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                // The cast requires a LinearLayoutManager (or a subclass); any other layout
                // manager throws ClassCastException here.
                int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // 判断是否滚动到底部
                if (dy > 0) {
                    // This fires on every onScrolled call with dy > 0 while the last item is
                    // visible, so one gesture can request more data several times.
                    if (lastItem == itemCount - 1) {
                        if (recyclerViewScrolleListener != null) {
                            recyclerViewScrolleListener.onGetMoreData();
                            recyclerViewScrolleListener.onShowNote("加载更多数据");
                        }
                    }
                }
                /*
                 * 当有上下滚动是，就表示在下拉刷新 并提示用户 当停止还原状态
                 */
                if (dy != 0) {
                    // Any vertical movement, up or down, turns the spinner on; only the idle
                    // branch turns it off.
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * loadingListener must not be null. onRefresh's return value is ignored, and refreshComplete
     * always follows one second later.
     */
    public void setLoadingListener(final XRecyclerView recyclerView, final LoadingListener loadingListener) {
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadingListener.onRefresh();
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.refreshComplete();
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                // Returning true leaves the load-more footer running until the caller calls
                // loadMoreComplete on the view itself.
                if (!loadingListener.onLoadMore()) {
                    recyclerView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Callbacks for setLoadingListener. onLoadMore's return value decides who ends the load-more
     * animation.
     */
    public interface LoadingListener {
        boolean onRefresh();

        boolean onLoadMore();// 返回false时延时调用recyclerView.loadMoreComplete()

        void onCheck();
    }

    /**
     * Callbacks for addOnScrollListener. onShowNote receives null when the note should be cleared.
     */
    public interface RecyclerViewScrolleListener {
        void onGetMoreData();

        void onShowNote(String str);
    }
}
