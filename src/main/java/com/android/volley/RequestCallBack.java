package com.android.volley;

import com.alsavo.http.NetCode;
import com.alsavo.http.data.ResultBean;

/**
 * Callback of a request: splits a reply into success (with its data), failure or error.
 */
public abstract class RequestCallBack<T> {
	/**
	 * This holds the data of the last successful reply. Failures and errors leave it unchanged.
	 */
	public String resultData;

	public void onResponse(String json) {
		try {
			// Parse errors, and any exception thrown from onSuccess or onFail, all end in
			// onError(DATA_ERROR).
			ResultBean bean = new ResultBean(json);
			if (bean.code == NetCode.RESULT_OK.code) {
				// This is set before onSuccess so that getData already works inside it.
				resultData = bean.data;
				onSuccess(bean.code, bean.msg, bean.data);
			} else {
				onFail(bean.code, bean.msg);
			}
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
		}
	}

	public String getData() {
		return resultData;
	}

	public abstract void onError(NetCode netCode);

	protected abstract void onSuccess(int code, String msg, String data);

	protected abstract void onFail(int code, String msg);
}
