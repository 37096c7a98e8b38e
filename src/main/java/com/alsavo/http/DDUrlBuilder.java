/*
 * Appends to one StringBuilder in call order: add(piece) appends raw text, while add(key, value)
 * picks its separator from what is already there.
 */
package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URL: path pieces appended as given, query parameters URL-encoded.
 */
public class DDUrlBuilder {
	private final StringBuilder url;

	public DDUrlBuilder(String host) {
		url = new StringBuilder(host == null ? "" : host);
	}

	public DDUrlBuilder add(String piece) {
		url.append(piece);
		return this;
	}

	public DDUrlBuilder add(String key, Object value) {
		String s = url.toString();
		// Example: host "h/api?" takes "a=1" directly, "h/api" gets "?a=1", and a later pair gets
		// "&b=2". A null value is written as "null".
		url.append(s.endsWith("?") ? "" : s.contains("?") ? "&" : "?");
		url.append(encode(key)).append('=').append(encode(String.valueOf(value)));
		return this;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
