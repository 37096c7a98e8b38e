package com.alsavo.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, dip conversion and colour parsing.
 */
public class DDScreenUtils {
	/**
	 * Defaults until init runs.
	 */
	public static int WIDTH = 320;
	public static float DENSITY = 1f;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		DENSITY = dm.density;
	}

	public static int toDip(int dip) {
		// Rounds to nearest: 45 dip at density 1.5 gives 68.
		return (int) (dip * DENSITY + 0.5f);
	}

	/** A size from the 320-wide design, scaled to the screen width. */
	public static int to320(int value) {
		// Multiplies before dividing in int: 100 on a 1080-wide screen gives 337.
		return value * WIDTH / 320;
	}

	/** "#fff", "d9d9d9", "#888888" or "#0C29282E" ('#' optional). */
	public static int parseColor(String color) {
		String h = color.startsWith("#") ? color.substring(1) : color;
		if (h.length() == 3) {
			// "fff" becomes "ffffff".
			h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
		}
		if (h.length() == 6) {
			// Six digits get an opaque "ff" alpha.
			h = "ff" + h;
		}
		if (h.length() != 8) {
			throw new IllegalArgumentException("Unknown color " + color);
		}
		// Parsed as a long because "ff888888" exceeds int. The cast keeps the bits, giving
		// 0xff888888.
		return (int) Long.parseLong(h, 16);
	}

	public static int parseColor(String color, float alpha) {
		return parseColor(parseColor(color), alpha);
	}

	/** The colour with its alpha replaced by alpha (0..1). */
	public static int parseColor(int color, float alpha) {
		// An alpha of 0.5 becomes 128, so the top byte is 0x80.
		return (color & 0xffffff) | (Math.round(alpha * 255) << 24);
	}
}
