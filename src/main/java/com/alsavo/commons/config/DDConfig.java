/*
 * Parses settings.json with Gson into the static appConfig, then copies apiHost into
 * DDConstants.API_HOST. load must run before anything reads either value.
 */
package com.alsavo.commons.config;

import android.content.Context;

import com.alsavo.commons.constants.DDConstants;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

/**
 * The app's settings, read once at start from assets/settings.json.
 */
public class DDConfig {
	public static DDConfig appConfig;

	public String apiHost;
	public AppInfo appInfo;
	public DDModule module;

	public static class AppInfo implements Serializable {
		public String id;
		public String sortId;
		public String shareUrl;
	}

	public static void load(Context context) {
		try (Reader in = new InputStreamReader(context.getAssets().open("settings.json"), "UTF-8")) {
			// The reader is closed by try-with-resources whether parsing succeeds or not.
			appConfig = new Gson().fromJson(in, DDConfig.class);
		} catch (Exception e) {
			// Any read or parse failure stops start-up here, before API_HOST is touched.
			throw new IllegalStateException("settings.json unreadable", e);
		}
		DDConstants.API_HOST = appConfig.apiHost;
	}
}
