package com.alsavo.commons.dbbean;

/**
 * One cached reply: the URL it came from, its data and when it was saved (millis).
 */
public class DDCacheBean {
	private final String url;
	private final String data;
	/**
	 * Not final, because only the three-argument constructor sets it. Otherwise it stays null.
	 */
	private String savetime;

	public DDCacheBean(String url, String data) {
		this.url = url;
		this.data = data;
	}

	public DDCacheBean(String url, String data, String savetime) {
		this(url, data);
		this.savetime = savetime;
	}

	public String getUrl() {
		return url;
	}

	public String getData() {
		return data;
	}

	public String getSavetime() {
		return savetime;
	}
}
