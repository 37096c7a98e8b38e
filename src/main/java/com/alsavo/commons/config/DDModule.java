package com.alsavo.commons.config;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A module's settings: its navigation bar, theme colour and bottom padding.
 */
public class DDModule implements Serializable {
	public DDNavBar navBar;
	public String themeColor;
	public int uiPaddingBottom;

	public int getThemeColor() {
		// Null or empty gives 0, which is transparent. A malformed string makes Color.parseColor
		// throw.
		return TextUtils.isEmpty(themeColor) ? 0 : Color.parseColor(themeColor);
	}
}
