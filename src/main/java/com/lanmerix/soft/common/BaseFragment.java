/*
 * Shared base for fragments: onCreate registers with EventBus and then calls initData, onDestroy
 * unregisters, and the view comes from initLayout with initView run on it in onViewCreated.
 * MessageEvent states are routed on the main thread to four abstract network hooks and two
 * optional empty hooks. The loading dialog is handled the same way as in the activity base.
 */
package com.lanmerix.soft.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    public abstract int initLayout();

    public abstract void initData();

    public abstract void initView(View view);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {

        // Only states 1, 2, 3, 4, 6 and 7 are acted on; FINISHCURRENT and HOMEKEY events reach
        // here and are ignored.
        if (messageEvent.getState() == MessageEvent.LINKED_NEW_SUCCESS) {
            linkedNet();
        } else if (messageEvent.getState() == MessageEvent.UNLINKED) {
            unLinkNet();
        } else if (messageEvent.getState() == MessageEvent.RELINKED) {
            reLinkNet();
        } else if (messageEvent.getState() == MessageEvent.LINK_NEW_FAIL) {
            linkFail();
        } else if (messageEvent.getState() == MessageEvent.CHANGEAPPLANGUAGE) {
            changeappLanguage();
        } else if (messageEvent.getState() == MessageEvent.RELOAD) {
            reload();
        }
    }

    /**
     * Empty by default; subclasses override it only if they react to CHANGEAPPLANGUAGE.
     */
    public void changeappLanguage() {
    }


    public void reload() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return LayoutInflater.from(getContext()).inflate(initLayout(), container, false);
    }

    LoadingDialog mLoadingDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events still arrive after onDestroyView while
        // the fragment lives, and the hooks must then cope with having no view.
        EventBus.getDefault().register(this);
        initData();
    }

    public abstract void linkedNet();

    public abstract void unLinkNet();

    public abstract void reLinkNet();

    public abstract void linkFail();

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void showLoading() {
        try {
            if (mLoadingDialog == null) {
                // getContext() is null while the fragment is not attached, so call this only when
                // attached.
                mLoadingDialog = LoadingDialog.createDialog(getContext());
            }
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void dismissLoading() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.hide();
                    mLoadingDialog.dismiss();
                }
            }
            mLoadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
