package com.alsavo.app.mc4;

import android.app.Activity;
import android.os.Bundle;

import com.alsavo.commons.config.DDConfig;

/**
 * The launcher: shows the forum home with its module from the settings.
 */
public class SeekhelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start. After recreation the fragment manager restores the earlier
		// fragment, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			SeekhelpFragment fragment = new SeekhelpFragment();
			fragment.module = DDConfig.appConfig.module;
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
