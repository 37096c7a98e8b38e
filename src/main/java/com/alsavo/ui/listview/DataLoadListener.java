package com.alsavo.ui.listview;

/**
 * Asked for a list's data: a refresh (first page) or the next page.
 */
public interface DataLoadListener<T> {
	/**
	 * isRefresh is true for the first page. The listener ends the load by calling showData(true),
	 * showFailure or showEmpty on view.
	 */
	void onLoadData(T view, boolean isRefresh);
}
