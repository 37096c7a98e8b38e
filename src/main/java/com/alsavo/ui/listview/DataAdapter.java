/*
 * A generic BaseAdapter that keeps its own ArrayList of items and builds rows through a
 * ViewHolderDelegate, reusing each row's ViewHolder through the view tag. Every mutating method
 * calls notifyDataSetChanged so the attached list redraws. getList returns the live internal list,
 * so changes made directly through it are not announced.
 */
package com.alsavo.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own list of items, with rows made by a ViewHolderDelegate.
 */
public class DataAdapter<T> extends BaseAdapter {
	private final ViewHolderDelegate<T> delegate;
	private final List<T> list = new ArrayList<T>();

	public DataAdapter(ViewHolderDelegate<T> delegate) {
		this.delegate = delegate;
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	public void appendData(List<?> data) {
		appendData(data, false);
	}

	/** Adds data's items; replace: they become the whole list (data may be this adapter's own list). */
	@SuppressWarnings("unchecked")
	public void appendData(List<?> data, boolean replace) {
		// Copying first lets data be this adapter's own list: without the copy, clear() would
		// empty data before addAll. A null data adds nothing but still notifies.
		List<?> copy = data == null ? new ArrayList<Object>() : new ArrayList<Object>(data);
		if (replace) {
			list.clear();
		}
		list.addAll((List<T>) copy);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> h;
		// A new row gets its holder from the delegate and is tagged with it; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			h = delegate.getItemView();
			convertView = h.holder;
			convertView.setTag(h);
		} else {
			h = (ViewHolder<T>) convertView.getTag();
		}
		h.setData(position, getItem(position));
		return convertView;
	}
}
