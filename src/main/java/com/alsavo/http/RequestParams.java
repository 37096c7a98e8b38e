/*
 * Keeps pairs in insertion order and builds the POST body that DDHttp sends.
 */
package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a POST, sent form-urlencoded in UTF-8.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A repeated key replaces the earlier value but keeps its first position in the body.
		params.put(key, value);
	}

	String encode() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Null values are sent empty; put("a", null) gives "a=".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
