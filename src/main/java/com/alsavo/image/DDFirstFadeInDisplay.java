/*
 * One shared listener remembers each image address it has faded in, so later loads of the same
 * address appear without animation.
 */
package com.alsavo.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its address is shown through this listener.
 */
public class DDFirstFadeInDisplay extends SimpleImageLoadingListener {
	private static final DDFirstFadeInDisplay DEFAULT = new DDFirstFadeInDisplay();
	/**
	 * Synchronized set that only grows, holding every address seen while the process lives.
	 */
	private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

	public static DDFirstFadeInDisplay getDefaultListener() {
		return DEFAULT;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a known address, which skips the animation; failed or viewless
		// loads are not recorded, so they can still fade in later.
		if (loadedImage != null && view != null && shown.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
