package com.alsavo.ui.context;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The Application: loads the settings and the screen size, and inflates layouts for rows and screens.
 */
public class DDUIApplication extends Application {
	public static DDUIApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// Settings load first. DDConfig.appConfig and API_HOST are null until this runs.
		DDConfig.load(this);
		DDScreenUtils.init(this);
	}

	public static View getView(int layout) {
		return getView(layout, null);
	}

	public static View getView(int layout, ViewGroup parent) {
		// Inflated with the application context, so the application theme applies, not an
		// activity's. parent only supplies layout params and is not attached.
		return LayoutInflater.from(app).inflate(layout, parent, false);
	}
}
