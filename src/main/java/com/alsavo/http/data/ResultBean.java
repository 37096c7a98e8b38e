package com.alsavo.http.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: {"code":..,"msg":..,"data":..}; data is kept as a JSON string.
 */
public class ResultBean {
	public int code;
	public String msg;
	public String data;

	public ResultBean(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// A missing or non-numeric code throws JSONException.
		code = obj.getInt("code");
		msg = obj.optString("msg", null);
		// Objects and arrays are kept as JSON text. A missing key or a JSON null gives null.
		data = obj.isNull("data") ? null : obj.get("data").toString();
	}
}
