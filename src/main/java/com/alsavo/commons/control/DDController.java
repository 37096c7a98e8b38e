package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands off to screens of the larger program (alsavo://package/screen) and to the host's share sheet.
 */
public class DDController {

	/** The intent that opens screen of the larger program. */
	public static Intent handOff(Context context, String screen) {
		return new Intent("android.intent.action.VIEW",
				Uri.parse("alsavo://" + context.getPackageName()).buildUpon().appendPath(screen).build());
	}

	public static void goToLogin(Activity activity) {
		activity.startActivity(handOff(activity, "login"));
	}

	/** The picker returns the chosen files' paths in the result extra "pics". */
	public static void goToImagePicker(Activity activity, int requestCode, int maxCount) {
		// "max" carries maxCount to the picker as its selection limit.
		activity.startActivityForResult(handOff(activity, "imagepicker").putExtra("max", maxCount), requestCode);
	}

	/** Shares title and "content url" as text (the image and extra are not sent). */
	public static void share(Activity activity, String title, String content, String url, String imageUrl,
			String extra) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content + " " + url);
		// title also serves as the chooser's heading.
		activity.startActivity(Intent.createChooser(send, title));
	}
}
