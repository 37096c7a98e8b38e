/*
 * Lifecycle order matters: onAttach stores the context, and onCreate fills module from the
 * settings when the host set none and opens the cache database. onCreateView builds the action
 * bar, asks the subclass for its content and stacks or overlays the two. onResume calls
 * resetUserInfo each time the page comes back. Subclasses supply getContentView and may override
 * isBelowActionBar, initActionBar and resetUserInfo.
 */
package com.alsavo.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.dweather.DDWeatherView;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.ui.view.DDActionBar;

/**
 * Base of a module's page: its action bar and content, with the module's settings and the cache.
 */
public abstract class DDBaseModuleFragment extends Fragment implements DDActionBar.OnMenuClickListener {
	/**
	 * Set by the host before the fragment is added, as SeekhelpActivity does; a null module falls
	 * back to the settings' module in onCreate.
	 */
	public DDModule module;
	protected DDActionBar actionBar;
	protected View actionView;
	protected DDWeatherView actionWedget;
	protected Context mContext;
	protected Activity mActivity;
	protected Handler mHandler;
	protected SQLiteDatabase db;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (module == null) {
			module = DDConfig.appConfig.module;
		}
		mHandler = new Handler(Looper.getMainLooper());
		// Needs mContext, which onAttach sets before onCreate runs.
		db = DDCacheUtils.open(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built here rather than in onCreate, so each new view hierarchy gets its own bar.
		actionBar = new DDActionBar(mContext, this);
		View content = getContentView(inflater);
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		ViewGroup root;
		if (isBelowActionBar()) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(actionBar, new LinearLayout.LayoutParams(match, actionBar.getBarHeight()));
			ll.addView(content, new LinearLayout.LayoutParams(match, 0, 1));
			root = ll;
		} else {
			FrameLayout fl = new FrameLayout(mContext);
			fl.addView(content, new FrameLayout.LayoutParams(match, match));
			// Added after the content, so the bar draws on top of it in the FrameLayout.
			fl.addView(actionBar, new FrameLayout.LayoutParams(match, actionBar.getBarHeight(), Gravity.TOP));
			root = fl;
		}
		initActionBar();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		resetUserInfo();
	}

	protected abstract View getContentView(LayoutInflater inflater);

	/** true: the bar above the content; false: the content full size with the bar over its top. */
	protected boolean isBelowActionBar() {
		return true;
	}

	protected void initActionBar() {
	}

	protected void resetUserInfo() {
	}

	/** The bar's left button; a tap goes back. */
	protected View getActionView(int drawable) {
		return DDActionBar.newButton(mContext, drawable, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap that arrives after the activity is gone or finishing.
				if (!activityIsNULL()) {
					mActivity.onBackPressed();
				}
			}
		});
	}

	/** True when the page has no live activity any more. */
	public boolean activityIsNULL() {
		Activity a = getActivity();
		// isAdded also catches a fragment that was removed while its activity lives on.
		return a == null || a.isFinishing() || !isAdded();
	}

	@Override
	public void onMenuClick(int mid, View v) {
	}
}
