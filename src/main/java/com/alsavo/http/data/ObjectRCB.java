package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.android.volley.RequestCallBack;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback that parses the reply's data into T, the type argument of the (anonymous) subclass.
 */
public abstract class ObjectRCB<T> extends RequestCallBack<T> {

	public abstract void onSuccess(T t);

	@Override
	protected void onSuccess(int code, String msg, String data) {
		T t;
		try {
			// Null data makes Gson return null, so onSuccess can receive null.
			t = new Gson().fromJson(data, typeArgument(getClass()));
		} catch (RuntimeException e) {
			onError(NetCode.DATA_ERROR);
			return;
		}
		// Kept outside the try, so an exception in the caller's handler is not turned into
		// DATA_ERROR.
		onSuccess(t);
	}

	/** The type argument given to ObjectRCB or ArrayRCB by the first generic superclass of c. */
	static Type typeArgument(Class<?> c) {
		// Climbs past non-generic subclasses. Some ancestor must give ObjectRCB or ArrayRCB a
		// concrete type argument.
		while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
			c = c.getSuperclass();
		}
		return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
