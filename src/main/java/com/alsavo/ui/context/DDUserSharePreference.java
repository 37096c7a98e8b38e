package com.alsavo.ui.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.google.gson.Gson;

/**
 * The signed-in member, kept in the preferences "dd_user": "user" (the member as JSON) and "token".
 */
public class DDUserSharePreference {
	private final SharedPreferences prefs;

	private DDUserSharePreference(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static DDUserSharePreference getSp() {
		// A new wrapper on each call over the same preferences file; it holds no state of its own.
		return new DDUserSharePreference(DDUIApplication.app.getSharedPreferences("dd_user", Context.MODE_PRIVATE));
	}

	/** The member, or null when none is signed in. */
	public DDUserBean getUser() {
		String json = prefs.getString("user", null);
		// Missing or empty JSON means nobody is signed in.
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, DDUserBean.class);
	}

	public boolean isLogin() {
		// Signed in requires both a stored member and a non-empty token.
		return getUser() != null && !TextUtils.isEmpty(getToken());
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	public void clear() {
		// apply writes to disk later, but reads right after already see the cleared values.
		prefs.edit().clear().apply();
	}
}
