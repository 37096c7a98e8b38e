/*
 * Checks how the forum home starts. With the server up, the cover hides and four tabs show, with
 * five posts in the first. With it down, the cover shows its first child and then its retry child,
 * and a tap after restarting the server loads everything. A config sort id of 9 gives a single
 * page with the tab strip hidden.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forum home jobs, from the launcher activity against the forum server replacement. */
public class SeekhelpHomeTest extends ForumTestBase {

	@Test
	public void opensWithCoverThenTabsAndPosts_failureCoverReloadsOnTap() throws Exception {
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.coverlayer_layout).getVisibility());
		assertEquals("全部版块", ((android.widget.TextView) tabs().getChildAt(0)).getText().toString());
		assertEquals(4, tabs().getChildCount());
		assertEquals(5, rows(0));

		// Stopping the server before building the activity makes the first load fail.
		server.stop();
		activity = Robolectric.buildActivity(SeekhelpActivity.class).setup().get();
		ViewGroup cover = activity.findViewById(R.id.coverlayer_layout);
		assertEquals(View.VISIBLE, cover.getChildAt(0).getVisibility());
		waitFor(() -> cover.getChildAt(1).getVisibility() == View.VISIBLE);
		server = com.alsavo.stub.ForumServer.start(18090);
		cover.getChildAt(1).performClick();
		waitFor(() -> tabs().getChildCount() == 4 && rows(0) == 5);
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void noSectionsGivesOneUntabbedPage() throws Exception {
		DDConfig.appConfig.appInfo.sortId = "9";
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.module_tab).getVisibility());
		assertEquals(1, tabs().getChildCount());
		assertEquals(5, rows(0));
	}
}
