package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * An image on the image server; the size asked for goes in the URL's query.
 */
public class DDImage implements Serializable {
	public String url;

	public String getImageUrl(int size) {
		return getImageUrl(size, size);
	}

	public String getImageUrl(int w, int h) {
		if (url == null || url.isEmpty()) {
			return "";
		}
		// Uses & when the URL already has a query. For example, "a.jpg?v=2" with size 100 gives
		// "a.jpg?v=2&w=100&h=100".
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h;
	}

	@Override
	public String toString() {
		return url == null ? "" : url;
	}
}
