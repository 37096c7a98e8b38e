package com.alsavo.ui.listview;

import android.content.Context;
import android.view.View;

/**
 * One list row: its view (holder) and how it shows a data item.
 */
public abstract class ViewHolder<T> {
	public View holder;
	public Context mContext;

	public ViewHolder() {
	}

	public ViewHolder(Context context) {
		mContext = context;
	}

	public abstract void setData(int position, Object data);
}
