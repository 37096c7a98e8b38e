/*
 * Builds one borderless RadioButton per ViewPager page inside a horizontally scrolling RadioGroup
 * and keeps the checked tab in step with the pager. Tab taps set the pager's page. The strip
 * registers itself as the pager's page listener, checks and centres the selected tab, and forwards
 * every page event to an optional outside listener. dispatchDraw paints a one-pixel underline
 * across the strip and an indicator bar under the checked tab, with the bar's width set by the
 * indicator style. Style setters store values, then reapply them to the existing tabs or redraw.
 */
package com.alsavo.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Tabs of a ViewPager's pages: a RadioGroup (child 0) of one button per page title, with an
 * indicator under the checked tab and an underline.
 */
public class DDPagerTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final RadioGroup group;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int indicatorStyle;
	/**
	 * Colours are ARGB ints; indicator height and tab padding are pixels, and text size uses the
	 * TextView default unit (sp).
	 */
	private int indicatorColor = 0xff0bbace;
	private int indicatorHeight = 4;
	private int underlineColor = 0xffd9d9d9;
	private int tabPadding = 24;
	private int textSize = 14;
	private boolean shouldExpand;
	private ColorStateList textColor;

	public DDPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		addView(group, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** One tab per page title; the pager's current page is checked. */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Replaces any listener already set on the pager; outside code should register through
		// this strip's setOnPageChangeListener to keep receiving page events.
		pager.setOnPageChangeListener(this);
		group.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have its adapter. Titles are read once, so an adapter change
		// needs another setViewPager call.
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton b = new RadioButton(getContext());
			// Generated ids let the RadioGroup track which button is checked and let dispatchDraw
			// find it.
			b.setId(View.generateViewId());
			b.setButtonDrawable(null);
			b.setBackground(null);
			b.setGravity(Gravity.CENTER);
			b.setText(adapter.getPageTitle(i));
			final int page = i;
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			group.addView(b);
		}
		// Style is applied before checking so the new buttons get the current sizes and colours.
		applyStyle();
		check(pager.getCurrentItem());
	}

	private void check(int position) {
		RadioButton tab = (RadioButton) group.getChildAt(position);
		if (tab != null) {
			// through the group's own tracker: the group's listener hears it once (check() tells it twice)
			tab.setChecked(true);
			// Centres the tab: a tab at left 300 and width 100 in a 400-wide strip scrolls to 300
			// - (400 - 100) / 2 = 150.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	private void applyStyle() {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton b = (RadioButton) group.getChildAt(i);
			// With shouldExpand, width 0 and weight 1 make the tabs share the width equally;
			// otherwise each tab wraps its text.
			b.setLayoutParams(new RadioGroup.LayoutParams(shouldExpand ? 0 : LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, shouldExpand ? 1 : 0));
			b.setPadding(tabPadding, 0, tabPadding, 0);
			b.setTextSize(textSize);
			if (textColor != null) {
				b.setTextColor(textColor);
			}
		}
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		check(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	/** 0: the indicator spans the tab; 1: it spans the tab's text. */
	public void setIndicatorStyle(int style) {
		indicatorStyle = style;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setShouldExpand(boolean expand) {
		shouldExpand = expand;
		applyStyle();
	}

	public void setTabPadding(int padding) {
		tabPadding = padding;
		applyStyle();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	public void setTabTextColor(ColorStateList color) {
		textColor = color;
		applyStyle();
	}

	public void setTextSize(int size) {
		textSize = size;
		applyStyle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int h = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the wider of the strip and its tab row, so it also runs under tabs
		// scrolled into view.
		canvas.drawRect(0, h - 1, Math.max(getWidth(), group.getWidth()), h, paint);
		RadioButton tab = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
		if (tab == null) {
			return;
		}
		float inset = 0;
		if (indicatorStyle == 1) {
			// Style 1 insets both ends by half the free space: a 200 px tab with 120 px of text
			// gets a 40 px inset, making the bar 120 px wide.
			inset = Math.max(0, (tab.getWidth() - tab.getPaint().measureText(tab.getText().toString())) / 2);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(tab.getLeft() + inset, h - indicatorHeight, tab.getRight() - inset, h, paint);
	}
}
