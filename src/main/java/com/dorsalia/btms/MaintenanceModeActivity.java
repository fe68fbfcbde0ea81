/*
 * Provides a maintenance screen that shows the device's Android ID, a list of stored HealthInfo
 * records and two switches saved in Prefers. The log switch only stores its flag. Switching the
 * connection mode points Retrofit at the staging or production server, then clears cookies and web
 * storage, logs out, deletes all stored records and sets isChangeMode. Because of that flag,
 * pressing back returns RESULT_OK so the caller can reset its own web session.
 */
package com.dorsalia.btms;

import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.DividerItemDecoration;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.component.SheetAdapter;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.Prefers;

import java.util.List;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

/**
 * MaintenanceModeActivity
 * 
 */
public class MaintenanceModeActivity extends BaseActivity {

	@BindView(R.id.tv_androidId)
	TextView mTvTableId;
	@BindView(R.id.changeMode_btn)
	ToggleButton mChangeModeBtn;
	@BindView(R.id.logMode_btn)
	ToggleButton mLogModeBtn;
	@BindView(R.id.recyclerView)
	RecyclerView mRecyclerView;
	@BindView(R.id.swiperefresh)
	SwipeRefreshLayout mSwiperefresh;

	private SheetAdapter mAdapter;
	/**
	 * Becomes true after any connection-mode switch and is never reset while the activity is open.
	 */
	private boolean isChangeMode;

	@SuppressWarnings("Duplicates")
	@Override
	public void initDatas() {
		mTvTableId.setText(getString(R.string.table_id_str, AppUtil.getAndroidID()));
		refreshData();
		boolean connectionMode = Prefers.getBoolean(Prefers.CONN_MODE);
		mChangeModeBtn.setChecked(connectionMode);
		// The listeners are attached only after setChecked restores the saved state, so opening
		// the screen does not trigger the wipe.
		mChangeModeBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		boolean logMode = Prefers.getBoolean(Prefers.LOG_UPLOAD_ENABLED);
		mLogModeBtn.setChecked(logMode);
		mLogModeBtn.setOnCheckedChangeListener(mLogModeCheckedChangeListener);
		mSwiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// refreshData runs synchronously, so the spinner is turned off right after it
				// returns.
				mSwiperefresh.setRefreshing(true);
				refreshData();
				mSwiperefresh.setRefreshing(false);
			}
		});
	}

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// A checked switch selects the staging server; an unchecked one selects
				// production.
				RetrofitUrlManager.getInstance().setGlobalDomain(Constants.SERVER_URL_STAGING);
			} else {
				RetrofitUrlManager.getInstance().setGlobalDomain(Constants.SERVER_URL_PRODUCTION);
			}
			// Cookies and web storage are cleared, the user is logged out, the new mode is stored
			// and all local records are deleted, so no session or data from one server carries
			// over to the other.
			clearWebViewSession();
			Prefers.logout();
			Prefers.putBoolean(Prefers.CONN_MODE, isChecked);
			GreenDaoManager.getInstance().deleteAll();
			isChangeMode = true;
		}
	};

	private CompoundButton.OnCheckedChangeListener mLogModeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Prefers.putBoolean(Prefers.LOG_UPLOAD_ENABLED, isChecked);
		}
	};

	@Override
	protected void initViews() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
		mAdapter = new SheetAdapter();
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		// After a mode switch, back finishes with RESULT_OK; otherwise back behaves as usual.
		if (isChangeMode) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public int getLayoutid() {
		return R.layout.activity_maintenance;
	}

	public void refreshData() {
		List<HealthInfo> list = GreenDaoManager.getInstance().queryAll(true);
		mAdapter.addDatas(list);
	}

	private void clearWebViewSession() {
		// There is no WebView instance here, so only cookies and web storage are cleared. On
		// Lollipop and later this uses removeAllCookies and flush; earlier versions use
		// CookieSyncManager.
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.removeAllCookies(null); else cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
		}
		WebStorage.getInstance().deleteAllData();
	}
}
