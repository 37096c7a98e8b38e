/*
 * onCreate must run before setContentView, since the bar it builds is added there.
 * setContentView(int) then places the inflated layout under the bar and calls initActionBar, which
 * subclasses override to fill the bar.
 */
package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsavo.ui.view.DDActionBar;

/**
 * Base screen: the action bar above the content layout.
 */
public class DDBaseActivity extends Activity implements DDActionBar.OnMenuClickListener {
	protected Context mContext;
	protected Activity mActivity;
	protected DDActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		actionBar = new DDActionBar(this, this);
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(actionBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, actionBar.getBarHeight()));
		// Inflated with attachToRoot false; the params given to addView below decide its size.
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		// Height 0 with weight 1 lets the content fill the space the bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		// Runs after the view tree is set, so overrides can look up the content's views.
		initActionBar();
	}

	protected void initActionBar() {
	}

	/** The bar's left button; a tap goes back. */
	protected View getActionView(int drawable) {
		return DDActionBar.newButton(this, drawable, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onMenuClick(int mid, View v) {
	}
}
