/*
 * Exercises how the forum home hands work to other screens and reads what comes back, driving the
 * launched activity under Robolectric against the local forum server the base class starts on port
 * 18090. Small helpers build a list row fresh from the adapter, reach the top bar through the
 * content root, read which resource a drawable came from, and take the next activity started for a
 * result. Each test then clicks views or calls onActivityResult directly, and checks intents, row
 * text and adapter items.
 */
package com.alsavo.app.mc4;

import static com.alsavo.ui.helper.SeekhelpHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.alsavo.commons.bean.*;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.dweather.DDWeatherView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.*;
import java.util.List;

/** Jobs 8-14: the forum home's hand-offs and bar. */
public class SeekhelpHandOffTest extends ForumTestBase {
	/**
	 * Every hand-off is checked as a URI under this scheme and host plus a page name, for example
	 * APP + "seekhelpcomment".
	 */
	static final String APP = "alsavo://com.alsavo.app.mc4/";

	/**
	 * Builds a new view for pos from the tab's adapter with no convertView, so two calls give two
	 * separate views of the same item; the detail test relies on this to compare a kept row with
	 * fresh ones.
	 */
	View row(int tab, int pos) {
		var l = list(tab).getListView();
		return l.getMyAdapter().getView(pos, null, l);
	}

	/**
	 * The content root's second child holds the bar, and i picks its slot: in these tests slot 0
	 * is the left item and slot 2 holds the member avatar and the publish entry.
	 */
	ViewGroup bar(int i) {
		ViewGroup r = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) r.getChildAt(1)).getChildAt(i);
	}

	/**
	 * Resource id the drawable was inflated from, as recorded by the Robolectric shadow; tests
	 * compare it to R.drawable ids to tell which icon shows.
	 */
	int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The i-th clickable span in the order getSpans returns them: in the detail test index 1 opens
	 * the post, and in the section test index 0 turns to the section's tab.
	 */
	ClickableSpan span(TextView t, int i) {
		return ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[i];
	}

	String text(View row) {
		return ((TextView) row.findViewById(R.id.sk_detail_content)).getText().toString();
	}

	/**
	 * Pops the next activity started for a result, so each call consumes one entry; the detail
	 * test calls it twice to take both starts.
	 */
	IntentForResult next() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Signed in, tapping share on row 1 starts a chooser that wraps a send intent. The title and
	 * subject carry the first 20 characters of the post, which here is its whole text, and the
	 * body adds the server's share link after a space.
	 */
	@Test
	public void shareSendsFirst20CharsTextAndShareUrl() throws Exception {
		signIn("101");
		launch();
		row(0, 1).findViewById(R.id.ll_share_layout).performClick();
		Intent c = shadowOf(activity).getNextStartedActivity();
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		String t = "家里水管漏水了，附近有靠谱的师傅推荐吗？";
		// Joining both actions checks the outer chooser and the inner send intent in one
		// assertion.
		assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, c.getAction() + s.getAction());
		assertEquals(t, c.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals(t, s.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(t + " http://127.0.0.1:18090/share", s.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Tapping comment starts the comment screen for request 2002. Handing a result back bumps the
	 * row's count from 1 to 2 and appends the comment at index 1 of the post's list, filled in
	 * with the signed-in member's id and name.
	 */
	@Test
	public void commentHandsOffAndReturnedCommentIsAddedAsMember() throws Exception {
		signIn("101");
		SeekhelpFragment f = launch();
		View r = row(0, 1);
		r.findViewById(R.id.ll_comment_layout).performClick();
		IntentForResult i = next();
		SeekhelpCommentBean c = (SeekhelpCommentBean) i.intent.getSerializableExtra(COMMENT_DATA);
		assertEquals(2002, i.requestCode);
		assertEquals(APP + "seekhelpcomment", i.intent.getDataString());
		// The outgoing bean names post 1, comment type main and sort id 3.
		assertEquals("1 main 3", c.cid + " " + c.commentType + " " + c.sortId);
		// The returned bean carries only content, so the member id and name checked below must be
		// supplied from the session.
		c = new SeekhelpCommentBean();
		c.content = "好";
		f.onActivityResult(2002, 2002, new Intent().putExtra(COMMENT_DATA, c));
		// This reads the row built before the click, so the count must change on that very view.
		assertEquals("2", ((TextView) r.findViewById(R.id.sk_comment_count)).getText().toString());
		SeekhelpDetailBean d = (SeekhelpDetailBean) list(0).getListView().getMyAdapter().getItem(1);
		SeekhelpCommentBean a = d.getCommentList().get(1);
		assertEquals("101 小王 好", a.memberId + " " + a.memberName + " " + a.content);
	}

	/**
	 * Opening post 5 by its row and by its second text span both start the detail screen for
	 * request 2000. Result 2000 with an edited copy rewrites that post in every tab. Result 2003
	 * after reopening removes it, leaving four rows that start with post 1.
	 */
	@Test
	public void detailHandsOff_2000ReplacesInEveryTab_2003RemovesRow() throws Exception {
		SeekhelpFragment f = launch();
		// Loading tab 1 first puts post 5 in two lists, so the replacement can be checked in both.
		tabs().getChildAt(1).performClick();
		waitFor(() -> rows(1) == 2);
		tabs().getChildAt(0).performClick();
		View r = row(0, 0);
		r.findViewById(R.id.sk_item_layout).performClick();
		TextView t = r.findViewById(R.id.sk_detail_content);
		span(t, 1).onClick(t);
		SeekhelpDetailBean d = null;
		for (int k = 0; k < 2; k++) {
			IntentForResult i = next();
			assertEquals(2000, i.requestCode);
			assertEquals(APP + "seekhelpdetail", i.intent.getDataString());
			d = (SeekhelpDetailBean) i.intent.getSerializableExtra(SEEKHELP_DATA);
			assertEquals("5", d.id);
		}
		// A Gson round trip makes a distinct object, so the update cannot pass merely because the
		// fragment still holds the instance it sent.
		d = new Gson().fromJson(new Gson().toJson(d), SeekhelpDetailBean.class);
		d.content = "已恢复";
		f.onActivityResult(2000, 2000, new Intent().putExtra(SEEKHELP_DATA, d));
		// r is the view built before the result, while row(0, 0) and row(1, 0) are fresh binds, so
		// the live view and both adapters are all checked.
		for (View v : new View[] { r, row(0, 0), row(1, 0) }) {
			assertEquals("生活求助 已恢复", text(v));
		}
		// Reopening post 5 comes before result 2003, which carries no intent, so the row removed
		// is the one last opened.
		r.findViewById(R.id.sk_item_layout).performClick();
		f.onActivityResult(2000, 2003, null);
		assertEquals(4, rows(0));
		assertEquals("1", ((SeekhelpDetailBean) list(0).getListView().getMyAdapter().getItem(0)).id);
	}

	/**
	 * Span 0 of post 5's text is its section label; clicking it moves the pager and the checked
	 * tab to index 1, whose rows then load.
	 */
	@Test
	public void sectionLabelTurnsToItsTab() {
		launch();
		TextView t = row(0, 0).findViewById(R.id.sk_detail_content);
		span(t, 0).onClick(t);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.module_pager)).getCurrentItem());
		assertTrue(((RadioButton) tabs().getChildAt(1)).isChecked());
		waitFor(() -> rows(1) == 2);
	}

	/**
	 * Signed out, the bar avatar shows the default user icon on a transparent background. Signed
	 * in and relaunched, it changes once loaded and opens the member's own page, while a row's
	 * head or name opens the author's home page with memberId 102.
	 */
	@Test
	public void memberPagesAndBarAvatar() throws Exception {
		launch();
		ImageView u = (ImageView) bar(2).getChildAt(0);
		assertEquals(R.drawable.seekhelp_user_center_nor, res(u));
		assertEquals(0, ((ColorDrawable) u.getBackground()).getColor());
		signIn("101");
		launch();
		ImageView m = (ImageView) bar(2).getChildAt(0);
		// The avatar loads asynchronously, so the test waits until the drawable differs from the
		// default instead of checking at once.
		waitFor(() -> res(m) != R.drawable.seekhelp_user_center_nor);
		m.performClick();
		assertEquals(APP + "mypage", shadowOf(activity).getNextStartedActivity().getDataString());
		for (int id : new int[] { R.id.sk_detail_head, R.id.sk_detail_name }) {
			row(0, 0).findViewById(id).performClick();
			Intent i = shadowOf(activity).getNextStartedActivity();
			assertEquals(APP + "homepage", i.getDataString());
			assertEquals("102", i.getStringExtra("memberId"));
		}
	}

	/**
	 * Signed out, the publish entry in bar slot 2 shows a toast and opens login. Signed in on tab
	 * 0, it starts the publish screen with no preset section; on tab 1 it passes all four sections
	 * plus section 11. A post created directly on the server, followed by RESULT_OK, makes tab 1
	 * reload to three rows with the new post first.
	 */
	@Test
	public void publishNeedsLogin_opensWithSections_resultRefreshesTab() throws Exception {
		SeekhelpFragment f = launch();
		View e = bar(2).getChildAt(1);
		e.performClick();
		assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
		assertEquals(APP + "login", shadowOf(activity).getNextStartedActivity().getDataString());
		signIn("101");
		e.performClick();
		assertFalse(next().intent.hasExtra(SECTION_DATA));
		tabs().getChildAt(1).performClick();
		waitFor(() -> rows(1) == 2);
		e.performClick();
		IntentForResult i = next();
		assertEquals(2001, i.requestCode);
		assertEquals(SeekhelpPublishActivity.class.getName(), i.intent.getComponent().getClassName());
		assertEquals(4, ((List<?>) i.intent.getSerializableExtra(SECTION_LIST)).size());
		assertEquals("11", ((SeekhelpSectionBean) i.intent.getSerializableExtra(SECTION_DATA)).id);

		// Builds a multipart body by hand with boundary b. replaceFirst puts a closing quote
		// before the first CR, so "sectionId\r\n\r\n11" becomes the part name="sectionId", a blank
		// line, then 11.
		String b = "";
		for (String kv : new String[] { "accessToken\r\n\r\ntok-wang", "sectionId\r\n\r\n11", "content\r\n\r\n新帖" }) {
			b += "--b\r\nContent-Disposition: form-data; name=\"" + kv.replaceFirst("\r", "\"\r") + "\r\n";
		}
		URLConnection c = new URL("http://127.0.0.1:18090/seekhelp/create").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		c.getOutputStream().write((b + "--b--\r\n").getBytes("UTF-8"));
		// Reading the response makes the request actually complete before the result is delivered.
		c.getInputStream().close();
		// RESULT_OK for request 2001, with no intent, is what triggers the reload of the current
		// tab.
		f.onActivityResult(2001, Activity.RESULT_OK, null);
		waitFor(() -> rows(1) == 3);
		assertEquals("生活求助 新帖", text(row(1, 0)));
	}

	/**
	 * A new activity is built for each navLeftComponent value from 1 to 3. Value 1 puts a weather
	 * view in the left slot, whose text fills in later; 2 shows a menu icon and 3 a back icon.
	 * With the last value, 3, a click finishes the activity.
	 */
	@Test
	public void barLeftFollowsSettings() {
		for (int k = 1; k <= 3; k++) {
			// The setting is changed before each build, so each new activity sees its own value.
			DDConfig.appConfig.module.navBar.navLeftComponent = k;
			activity = Robolectric.buildActivity(SeekhelpActivity.class).setup().get();
			View v = bar(0).getChildAt(0);
			if (k == 1) {
				TextView w = (TextView) ((ViewGroup) v).getChildAt(0);
				assertTrue(w instanceof DDWeatherView);
				waitFor(() -> "杭州 多云 22℃".equals(w.getText().toString()));
			} else {
				assertEquals(k == 2 ? R.drawable.navbar_menu_selector : R.drawable.dd_nav_back_shadow_2x,
						res((ImageView) v));
			}
		}
		bar(0).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}
}
