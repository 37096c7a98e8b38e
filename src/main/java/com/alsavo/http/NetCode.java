/*
 * Each constant pairs a numeric code with a message string; the two failures use negative codes.
 */
package com.alsavo.http;

/**
 * Result codes of a request.
 */
public enum NetCode {
	RESULT_OK(200, "成功"), DATA_ERROR(-2, "数据解析错误"), NET_ERROR(-1, "网络连接失败，请稍后重试");

	public final int code;
	public final String codeStr;

	NetCode(int code, String codeStr) {
		this.code = code;
		this.codeStr = codeStr;
	}
}
