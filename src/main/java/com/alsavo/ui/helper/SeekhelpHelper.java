package com.alsavo.ui.helper;

import android.app.Activity;
import android.app.Fragment;

import com.alsavo.commons.bean.SeekhelpCommentBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;

/**
 * The forum's extra keys, theme colour, post text cleaning and hand-offs to other screens.
 */
public class SeekhelpHelper {
	/**
	 * Intent extra keys shared with the screens that read them.
	 */
	public static final String SEEKHELP_DATA = "seekhelp_data";
	public static final String COMMENT_DATA = "comment_data";
	public static final String SECTION_DATA = "section_data";
	public static final String SECTION_LIST = "section_list";
	/**
	 * Page size for the forum lists.
	 */
	public static final int LIST_PAGE_COUNT = 20;

	/** The module's theme colour, 0 when none is set. */
	public static int getThemeColor() {
		DDConfig config = DDConfig.appConfig;
		// A missing config or module gives 0, which setProgressBarColor treats as "keep the
		// default tint".
		return config == null || config.module == null ? 0 : config.module.getThemeColor();
	}

	/** Post text without its image markers and markup, entities decoded. */
	public static String contentReplace(String content) {
		if (content == null) {
			return "";
		}
		// Tags are removed before entities are decoded, so a decoded "&lt;b&gt;" stays as text.
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return content.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	public static void goToHomePage(Activity activity, String memberId) {
		// The profile is chosen by the "memberId" extra.
		activity.startActivity(DDController.handOff(activity, "homepage").putExtra("memberId", memberId));
	}

	public static void goToMyPage(Activity activity) {
		activity.startActivity(DDController.handOff(activity, "mypage"));
	}

	/** The comment screen returns result 2002 with the comment in COMMENT_DATA. */
	public static void goToCommentCreate(Fragment fragment, SeekhelpCommentBean comment, int requestCode) {
		// The result arrives in this fragment's onActivityResult under requestCode.
		fragment.startActivityForResult(
				DDController.handOff(fragment.getActivity(), "seekhelpcomment").putExtra(COMMENT_DATA, comment),
				requestCode);
	}
}
