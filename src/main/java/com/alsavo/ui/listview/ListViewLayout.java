/*
 * Stacks a DDListView under a DDCoverLayer and drives loading through a DataLoadListener. A
 * refresh comes from a pull-down, a cover tap or onRefresh(); the next page comes from scrolling
 * to the end while pull-load is enabled. The shared loading flag blocks overlapping requests. It
 * is set before each listener call and cleared only by showData(true), showFailure() or
 * showEmpty(), so one of these must follow every load. The cover starts in its loading state and
 * is hidden by showData.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.view.DDCoverLayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with pull-down refresh, load-more at its end, and a loading / failure / empty cover.
 */
public class ListViewLayout extends FrameLayout {
	private final DDListView listView;
	private final DDCoverLayer cover;
	private DataLoadListener<ListViewLayout> listener;
	private boolean netWorkData;
	/**
	 * True from a load request until endLoad(); the inner list both reads and sets it.
	 */
	private boolean loading;

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new DDListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		cover = new DDCoverLayer(context, null);
		addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Both cover taps show the spinner and refresh; the refresh itself is skipped while a load
		// is already running or no listener is set.
		OnClickListener retry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				cover.showLoading();
				onRefresh();
			}
		};
		cover.setEmptyClickListener(retry);
		cover.setFailureClickLisntener(retry);
	}

	public void setListLoadCall(DataLoadListener<ListViewLayout> listener) {
		this.listener = listener;
	}

	public DDListView getListView() {
		return listView;
	}

	public void setProgressBarColor(int color) {
		cover.setProgressBarColor(color);
		// A colour of 0 leaves both spinners' tints unchanged.
		if (color != 0) {
			listView.progress.setIndeterminateTintList(ColorStateList.valueOf(color));
		}
	}

	/** Reloads the first page unless a load is under way. */
	public void onRefresh() {
		if (!loading && listener != null) {
			loading = true;
			listener.onLoadData(this, true);
		}
	}

	public boolean isNetWorkData() {
		return netWorkData;
	}

	public void updateRefreshTime(String millis) {
		try {
			// millis is epoch milliseconds as text, and the header shows its local hour and
			// minute, e.g. "最后更新: 14:05"; null or non-numeric text clears the label.
			String time = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(millis)));
			listView.time.setText("最后更新: " + time);
		} catch (NumberFormatException e) {
			listView.time.setText("");
		}
	}

	/** Shows the list; a network page ends the load under way. */
	public void showData(boolean fromNetwork) {
		if (fromNetwork) {
			// netWorkData stays true once any network page arrives; a non-network page only hides
			// the cover and does not end the load.
			netWorkData = true;
			endLoad();
		}
		cover.hideAll();
	}

	public void showFailure() {
		endLoad();
		// The failure cover appears only when there are no rows to show, so a failed next-page
		// load keeps the existing list visible.
		if (listView.getMyAdapter() == null || listView.getMyAdapter().getCount() == 0) {
			cover.showFailure();
		}
	}

	public void showEmpty() {
		endLoad();
		if (listView.getMyAdapter() == null || listView.getMyAdapter().getCount() == 0) {
			cover.showEmpty();
		}
	}

	private void endLoad() {
		loading = false;
		// Collapses the refresh header and hides its spinner.
		listView.setHeader(0, false);
	}

	/** The list: a refresh header above the rows and a loading footer below them. */
	public class DDListView extends ListView implements AbsListView.OnScrollListener {
		private final LinearLayout header;
		private final ProgressBar progress;
		private final TextView hint;
		private final TextView time;
		private final TextView footer;
		/**
		 * Set only when the adapter given is a DataAdapter; load-more and the failure and empty
		 * checks rely on it.
		 */
		private DataAdapter<?> adapter;
		private boolean pullLoad;
		/**
		 * Y of the last touch-down, or -1 when no gesture is being tracked.
		 */
		private float downY = -1;

		DDListView(Context context) {
			super(context);
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			header = new LinearLayout(context);
			header.setGravity(Gravity.CENTER);
			progress = new ProgressBar(context);
			header.addView(progress, new LinearLayout.LayoutParams(DDScreenUtils.toDip(24), DDScreenUtils.toDip(24)));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(DDScreenUtils.toDip(10), 0, 0, 0);
			hint = label(context, texts);
			time = label(context, texts);
			header.addView(texts);
			// The header starts at height 0 inside a wrapper, so a pull grows it by changing its
			// layout height.
			box.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			addHeaderView(box, null, false);
			FrameLayout foot = new FrameLayout(context);
			footer = label(context, foot);
			footer.setText("正在加载...");
			footer.setGravity(Gravity.CENTER);
			footer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DDScreenUtils.toDip(45)));
			addFooterView(foot, null, false);
			setOnScrollListener(this);
			// Load-more starts off, and the footer stays hidden until setPullLoadEnable(true).
			setPullLoadEnable(false);
		}

		private TextView label(Context context, android.view.ViewGroup parent) {
			TextView t = new TextView(context);
			t.setTextColor(Color.GRAY);
			t.setTextSize(12);
			parent.addView(t);
			return t;
		}

		@Override
		public void setAdapter(ListAdapter a) {
			adapter = a instanceof DataAdapter ? (DataAdapter<?>) a : null;
			super.setAdapter(a);
		}

		public DataAdapter<?> getMyAdapter() {
			return adapter;
		}

		public void setPullLoadEnable(boolean enable) {
			pullLoad = enable;
			footer.setVisibility(enable ? VISIBLE : GONE);
		}

		/** Pads the rows, which scroll under the padding. */
		public void setPadding(int top, int bottom) {
			setPadding(0, top, 0, bottom);
			// With clipping off, rows scrolled into the padding stay drawn instead of leaving that
			// area blank.
			setClipToPadding(false);
		}

		/** Shows the header's refreshing state. */
		public void showRefreshProgress() {
			// Sets loading without calling the listener, so the caller must start the load itself
			// and end it with showData, showFailure or showEmpty.
			loading = true;
			setHeader(threshold(), true);
			hint.setText("正在刷新...");
		}

		private int threshold() {
			// 50dp is both the pull needed to trigger a refresh and the height of the refreshing
			// header.
			return DDScreenUtils.toDip(50);
		}

		void setHeader(int height, boolean refreshing) {
			progress.setVisibility(refreshing ? VISIBLE : GONE);
			header.getLayoutParams().height = height;
			header.requestLayout();
		}

		private boolean atTop() {
			// True when the first row (the header wrapper) is visible and its top is not scrolled
			// above the top padding.
			return getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Recording the down here too gives onTouchEvent a start point when a child row
				// consumes the down event.
				downY = e.getY();
			}
			return super.onInterceptTouchEvent(e);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The header follows half the finger distance: a 120 px drag gives a 60 px header,
				// and 50dp or more switches the hint to "release to refresh".
				float pull = (e.getY() - downY) / 2;
				if (!loading && downY >= 0 && pull > 0 && atTop()) {
					setHeader((int) pull, false);
					hint.setText(pull >= threshold() ? "松开刷新" : "下拉刷新");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				// On release, a header pulled to at least threshold() starts a refresh; any
				// smaller pull just collapses.
				if (!loading && header.getLayoutParams().height > 0) {
					boolean refresh = header.getLayoutParams().height >= threshold();
					setHeader(0, false);
					if (refresh) {
						onRefresh();
					}
					return true;
				}
				break;
			}
			return super.onTouchEvent(e);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// first + visible >= total means the footer row is on screen, because total counts the
			// header and footer as well as the data rows.
			if (pullLoad && !loading && listener != null && adapter != null && adapter.getCount() > 0
					&& first + visible >= total) {
				loading = true;
				// loading is set at once so later scroll callbacks do not fire again; the listener
				// runs afterwards through post, outside the scroll callback.
				post(new Runnable() {
					@Override
					public void run() {
						listener.onLoadData(ListViewLayout.this, false);
					}
				});
			}
		}
	}
}
