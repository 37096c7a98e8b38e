/*
 * Shows text as a short-duration toast for the given context.
 */
package com.alsavo.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast.
 */
public class DDToast {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
