/*
 * A clickable FrameLayout that shows one of three states over the content below it: a centred
 * spinner, a failure message or an empty message. show() makes one child visible and hides the
 * others, and hideAll() hides the layer itself. Because it is clickable, a visible cover takes
 * taps so they do not reach the views underneath.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A cover over a page: loading, failure (tap to retry) or empty (tap to refresh); starts loading.
 */
public class DDCoverLayer extends FrameLayout {
	private final ProgressBar loading;
	private final TextView failure;
	private final TextView empty;

	public DDCoverLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		loading = new ProgressBar(context);
		addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		failure = text(context, "加载失败，点击重试");
		empty = text(context, "暂无内容，点击刷新");
		// A new cover starts in the loading state.
		showLoading();
	}

	private TextView text(Context context, String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextColor(Color.GRAY);
		t.setGravity(Gravity.CENTER);
		addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return t;
	}

	private void show(View v) {
		// Passing null hides the whole layer; any other view makes the layer visible with only
		// that child shown.
		setVisibility(v == null ? GONE : VISIBLE);
		loading.setVisibility(v == loading ? VISIBLE : GONE);
		failure.setVisibility(v == failure ? VISIBLE : GONE);
		empty.setVisibility(v == empty ? VISIBLE : GONE);
	}

	public void setProgressBarColor(int color) {
		// A colour of 0 leaves the spinner's default tint.
		if (color != 0) {
			loading.setIndeterminateTintList(ColorStateList.valueOf(color));
		}
	}

	public void setEmptyClickListener(OnClickListener l) {
		empty.setOnClickListener(l);
	}

	public void setFailureClickLisntener(OnClickListener l) {
		failure.setOnClickListener(l);
	}

	public void showLoading() {
		show(loading);
	}

	public void showFailure() {
		show(failure);
	}

	public void showEmpty() {
		show(empty);
	}

	/** Hides the cover itself too. */
	public void hideAll() {
		show(null);
	}
}
