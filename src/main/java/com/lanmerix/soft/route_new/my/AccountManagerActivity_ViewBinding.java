/*
 * Connects the account-management screen's views to AccountManagerActivity fields and routes taps
 * on four of them to the activity's onClick. The two-argument constructor finds each view under a
 * root view and stores it in the activity. For the four clickable views it also keeps the view
 * here, so that unbind can later detach their listeners. unbind clears both the activity's fields
 * and its own, and works only once per binding.
 */
package com.lanmerix.soft.route_new.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmerix.soft.route_new.R;

public class AccountManagerActivity_ViewBinding implements Unbinder {
  private AccountManagerActivity target;

  /**
   * Each of these is held only so unbind can remove its click listener; the activity field holds
   * the same view cast to TextView.
   */
  private View modifyPwdTvView;
  private View bindPhoneTvView;
  private View findBackTvView;
  private View unregistTvView;

  @UiThread
  public AccountManagerActivity_ViewBinding(AccountManagerActivity target) {
    // Uses the window's decor view as the search root, so every id below must be inside the
    // activity's content. Utils.findRequiredView throws when a view is absent, and the error names
    // the field given in the description string.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
    this.target = target;

    View view;
    target.curIdTv = Utils.findRequiredViewAsType(source, R.id.cur_id_tv, "field 'curIdTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modify_pwd_tv, "field 'modifyPwdTv' and method 'onClick'");
    target.modifyPwdTv = Utils.castView(view, R.id.modify_pwd_tv, "field 'modifyPwdTv'", TextView.class);
    modifyPwdTvView = view;
    // Each debounced listener forwards to the one onClick, which tells the four views apart by
    // their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_phone_tv, "field 'bindPhoneTv' and method 'onClick'");
    target.bindPhoneTv = Utils.castView(view, R.id.bind_phone_tv, "field 'bindPhoneTv'", TextView.class);
    bindPhoneTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.find_back_tv, "field 'findBackTv' and method 'onClick'");
    target.findBackTv = Utils.castView(view, R.id.find_back_tv, "field 'findBackTv'", TextView.class);
    findBackTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.unregist_tv, "field 'unregistTv' and method 'onClick'");
    target.unregistTv = Utils.castView(view, R.id.unregist_tv, "field 'unregistTv'", TextView.class);
    unregistTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountManagerActivity target = this.target;
    // A second call finds no target left and fails here, before it can touch fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.curIdTv = null;
    target.modifyPwdTv = null;
    target.bindPhoneTv = null;
    target.findBackTv = null;
    target.unregistTv = null;

    // Each listener holds the activity captured in the constructor, so the listeners are removed
    // before these references are dropped.
    modifyPwdTvView.setOnClickListener(null);
    modifyPwdTvView = null;
    bindPhoneTvView.setOnClickListener(null);
    bindPhoneTvView = null;
    findBackTvView.setOnClickListener(null);
    findBackTvView = null;
    unregistTvView.setOnClickListener(null);
    unregistTvView = null;
  }
}
