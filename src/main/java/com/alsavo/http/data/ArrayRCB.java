/*
 * Parses data with Gson into a list of the subclass's type argument, found through
 * ObjectRCB.typeArgument, then hands it to onSuccess(ArrayList).
 */
package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.android.volley.RequestCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Callback that parses the reply's data, a JSON array, into ArrayList&lt;T&gt;.
 */
public abstract class ArrayRCB<T> extends RequestCallBack<T> {

	public abstract void onSuccess(ArrayList<T> ts);

	@Override
	protected void onSuccess(int code, String msg, String data) {
		ArrayList<T> ts;
		try {
			ts = new Gson().fromJson(data,
					TypeToken.getParameterized(ArrayList.class, ObjectRCB.typeArgument(getClass())).getType());
		} catch (RuntimeException e) {
			// A parse failure reports DATA_ERROR and skips onSuccess; a null data string reaches
			// onSuccess as a null list.
			onError(NetCode.DATA_ERROR);
			return;
		}
		onSuccess(ts);
	}
}
