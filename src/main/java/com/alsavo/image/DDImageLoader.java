/*
 * Both loadImage overloads go through loader, which initialises the shared ImageLoader with
 * defaults on first use. One variant sets loading and failure drawables from a DDImageConfig; the
 * other uses plain cached options and a fade-in listener.
 */
package com.alsavo.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into views through Universal Image Loader.
 */
public class DDImageLoader {
	private static final DisplayImageOptions PLAIN = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Init uses the application context, so the shared loader is not tied to the calling activity.
	 */
	private static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	public static void loadImage(Context context, String url, ImageView view, DDImageConfig config,
			ImageLoadingListener listener) {
		// Options are rebuilt on every call; an empty or null URL shows failRes as well, through
		// showImageForEmptyUri.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(config.loadingRes)
				.showImageOnFail(config.failRes).showImageForEmptyUri(config.failRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
		loader(context).displayImage(url, view, options, listener);
	}

	public static void loadImage(Context context, String url, ImageView view, DDFirstFadeInDisplay listener) {
		// No placeholder is set here, so the view keeps whatever it showed until the image
		// arrives.
		loader(context).displayImage(url, view, PLAIN, listener);
	}
}
