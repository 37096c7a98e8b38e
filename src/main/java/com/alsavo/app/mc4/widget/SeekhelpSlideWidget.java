/*
 * Image slideshow that loops without end over a list of images and shows a page indicator. Call
 * setSize before setImages, because setImages inflates the slide layout at those dimensions and
 * every page image reuses them; setImages then rebuilds the pager through initViews. With more
 * than one image the adapter reports Integer.MAX_VALUE pages and maps each position to an image by
 * modulo, and onPageSelected redraws the indicator on each page change. Set the item click
 * listener before setImages so that pages built early also get it.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.slide.DDSlideViewPager;
import com.alsavo.ui.slide.SlideImageBean;

import java.util.List;

/**
 * 问聊幻灯片控件
 * 
 */
public class SeekhelpSlideWidget extends FrameLayout implements ViewPager.OnPageChangeListener {

	public SeekhelpSlideWidget( Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int width;
	private int height;

	public void setSize( int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String getIndexNorBg() {
		return indexNorBg;
	}

	public void setIndexNorBg( String indexNorBg) {
		this.indexNorBg = indexNorBg;
	}

	public String getIndexSelBg() {
		return indexSelBg;
	}

	public void setIndexSelBg( String indexSelBg) {
		this.indexSelBg = indexSelBg;
	}

	public String getIndexContent() {
		return indexContent;
	}

	public void setIndexContent( String indexContent) {
		this.indexContent = indexContent;
	}

	/**
	 * Indicator defaults are color strings for the unselected and selected marks, plus the mark
	 * text. Setting the mark text to NUM switches the indicator to a counter.
	 */
	private String indexNorBg = "#7FFFFFFF";
	private String indexSelBg = "#0ABFCF";
	private String indexContent = "●";

	private int mCount;
	private List<SlideImageBean> mImgs;

	public void setImages( List<SlideImageBean> imgs) {
		mImgs = imgs;
		mCount = mImgs.size();
		// Each call discards the previous pager and builds a new one.
		removeAllViews();
		View v = DDUIApplication.getView(R.layout.seekhelp4_detail_img_slide, null);
		LayoutParams layoutParams = new LayoutParams(width, height);
		v.setLayoutParams(layoutParams);
		addView(v);
		initViews();
	}

	protected void initViews() {
		cursor_point = (TextView) findViewById(R.id.cursor_point);
		viewpager = (DDSlideViewPager) findViewById(R.id.viewpager);// 设置显示控件的宽高
		viewpager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		viewpager.setOnPageChangeListener(this);
		viewpager.setAdapter(new ViewPagerAdapter());

		// With one image no paging happens, so onPageSelected is called directly to hide the
		// indicator. With several images, starting at mCount*200 leaves room to swipe backwards.
		// For example, 3 images start at 600, and 600 % 3 = 0 selects the first image.
		if (mCount == 1) {
			onPageSelected(0);
		} else {
			viewpager.setCurrentItem(mCount * 200);
		}
	}

	@Override
	public void onPageSelected( int position) {
		if (mCount > 1) {
			int index = position % mCount;
			StringBuilder sb = new StringBuilder();
			// NUM mode shows a counter such as 2/3. Any other mark text gives one mark per image,
			// with the selected one in indexSelBg, rendered through Html.fromHtml.
			if (TextUtils.equals(indexContent, "NUM")) {
				sb.append((index + 1) + "/" + mCount);
			} else {
				for (int i = 0; i < mCount; i++) {
					sb.append("<font color='" + ((index == i) ? indexSelBg : indexNorBg) + "'>"
							+ indexContent + " </font>");
				}
			}

			cursor_point.setVisibility(View.VISIBLE);
			cursor_point.setText(Html.fromHtml(sb.toString()));
		} else {
			cursor_point.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled( int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged( int arg0) {
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The huge count lets the pager scroll as if it had no end, while a single image gives
			// exactly one page.
			return mCount == 1 ? mCount : Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject( View arg0, Object arg1) {
			// Pages are keyed by the ImageView itself, since instantiateItem returns that view.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position) {
			int index = (mCount > 1 ? position % mCount : position);
			final SlideImageBean imageBean = mImgs.get(index);

			ImageView imageView = new ImageView(getContext(), null);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new LayoutParams(width, height));// 设置显示控件的宽高
			DDImageLoader.loadImage(getContext(), imageBean.imgurl, imageView, firstFadeInDisplay);

			container.addView(imageView, 0);

			// The listener is read when the page is built, so one set later only reaches pages
			// built after that.
			if (itemClickListener != null) {
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick( View v) {
						itemClickListener.onClick(imageBean);
					}

				});
			}
			return imageView;
		}
	}

	public interface OnItemClickListener {
		public void onClick( SlideImageBean imageBean);
	}

	private OnItemClickListener itemClickListener;
	private DDSlideViewPager viewpager;
	private TextView cursor_point;

	public void setItemClickListener( OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * One display instance is shared by the image loads of all pages.
	 */
	private DDFirstFadeInDisplay firstFadeInDisplay = new DDFirstFadeInDisplay();

}
