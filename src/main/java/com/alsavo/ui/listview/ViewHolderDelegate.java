package com.alsavo.ui.listview;

/**
 * Makes the rows of a DataAdapter.
 */
public interface ViewHolderDelegate<T> {
	ViewHolder<T> getItemView();
}
