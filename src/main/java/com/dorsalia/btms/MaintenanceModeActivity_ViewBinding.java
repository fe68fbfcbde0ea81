/*
 * Attaches the maintenance screen's five views to the activity's fields and detaches them again.
 * Each lookup throws if its ID is absent or the view has an unexpected type.
 */
package com.dorsalia.btms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MaintenanceModeActivity_ViewBinding implements Unbinder {
  private MaintenanceModeActivity target;

  @UiThread
  public MaintenanceModeActivity_ViewBinding(MaintenanceModeActivity target) {
    // Uses the whole window as the root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MaintenanceModeActivity_ViewBinding(MaintenanceModeActivity target, View source) {
    this.target = target;

    target.mSwiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwiperefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvTableId = Utils.findRequiredViewAsType(source, R.id.tv_androidId, "field 'mTvTableId'", TextView.class);
    target.mChangeModeBtn = Utils.findRequiredViewAsType(source, R.id.changeMode_btn, "field 'mChangeModeBtn'", ToggleButton.class);
    target.mLogModeBtn = Utils.findRequiredViewAsType(source, R.id.logMode_btn, "field 'mLogModeBtn'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaintenanceModeActivity target = this.target;
    // Clearing the stored activity before touching the fields makes unbind one-shot: a second call
    // finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.mSwiperefresh = null;
    target.mRecyclerView = null;
    target.mTvTableId = null;
    target.mChangeModeBtn = null;
    target.mLogModeBtn = null;
  }
}
