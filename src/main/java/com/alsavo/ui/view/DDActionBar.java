/*
 * Lays out a horizontal bar in three areas: a left slot holding one action view, a centre slot
 * taking the remaining width for the title, and a right row of menu views. Menu views report taps
 * to the owner along with the id they were added under. The constructor installs a default
 * TextView title, so setTitle(String) works before any custom title is set.
 */
package com.alsavo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The navigation bar: a left action view, a centred title and menu views on the right.
 */
public class DDActionBar extends LinearLayout {

	/** The bar's owner, told about menu taps. */
	public interface OnMenuClickListener {
		void onMenuClick(int mid, View v);
	}

	/**
	 * Receives every menu tap, so it must be non-null once menus are added.
	 */
	private final OnMenuClickListener owner;
	private final FrameLayout left;
	private final FrameLayout center;
	private final LinearLayout right;
	private TextView title;

	public DDActionBar(Context context, OnMenuClickListener owner) {
		super(context);
		this.owner = owner;
		setOrientation(HORIZONTAL);
		left = new FrameLayout(context);
		addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		center = new FrameLayout(context);
		// Width 0 and weight 1 give the centre all the space left by the side slots, so the title
		// is centred between them rather than on the whole bar.
		addView(center, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		right = new LinearLayout(context);
		right.setGravity(Gravity.CENTER_VERTICAL);
		addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setTitle(new TextView(context), null);
	}

	/** A square bar button showing drawable. */
	public static ImageView newButton(Context context, int drawable, OnClickListener l) {
		ImageView v = new ImageView(context);
		v.setImageResource(drawable);
		v.setScaleType(ImageView.ScaleType.CENTER);
		// A 45dp square, matching getBarHeight().
		v.setLayoutParams(new ViewGroup.LayoutParams(DDScreenUtils.toDip(45), DDScreenUtils.toDip(45)));
		v.setOnClickListener(l);
		return v;
	}

	public int getBarHeight() {
		return DDScreenUtils.toDip(45);
	}

	public View setActionView(View v) {
		// Only one action view is kept; a new one replaces the old.
		left.removeAllViews();
		left.addView(v);
		return v;
	}

	public void addCustomerMenu(final int id, final View v) {
		right.addView(v);
		// Replaces any click listener v already had.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				owner.onMenuClick(id, v);
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** titleView goes in the centre; title is the text setTitle(String) writes. */
	public void setTitle(TextView title, View titleView) {
		this.title = title;
		title.setTextColor(Color.WHITE);
		title.setTextSize(17);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		center.removeAllViews();
		// When titleView is given, title is still styled and becomes the target of
		// setTitle(String), but only titleView is added, so title shows only if it sits inside
		// titleView.
		center.addView(titleView == null ? title : titleView, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}
}
