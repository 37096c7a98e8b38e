/*
 * Tests the forum home lists against the local forum server: cached then network pages, paging and
 * its end, expired-token logout, the dropdown's newest-topic refresh, tab and swipe loading, row
 * binding, who may delete, and likes and deletes mirrored on the server. Static helpers query the
 * server over HTTP as JSON and join a list's post ids in order, so "51432" means posts 5, 1, 4, 3,
 * 2.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.commons.bean.SeekhelpDetailBean;
import com.alsavo.stub.SignIn;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ListViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Forum home jobs 2-7. */
public class SeekhelpListTest extends ForumTestBase {
	static final String LOGIN = "alsavo://com.alsavo.app.mc4/login";

	/**
	 * Fetches a server path and parses the body as JSON; any failure becomes an unchecked
	 * exception, so the helper can be used inside lambdas.
	 */
	static JSONObject get(String path) {
		try {
			return new JSONObject(new String(new URL("http://127.0.0.1:18090/" + path).openStream().readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The server's first page for token. */
	static JSONArray server(String token) {
		// First page of posts as seen with this token, so per-member flags such as is_joint
		// reflect that token's member.
		return get("seekhelp/25/latest_comment?accessToken=" + token).optJSONObject("data").optJSONArray("list");
	}

	/**
	 * Joins the ids of the adapter's items in list order; the ids here are single digits, so the
	 * string reads as a sequence.
	 */
	static String ids(DataAdapter<?> a) {
		String s = "";
		for (Object o : a.getList()) {
			s += ((SeekhelpDetailBean) o).id;
		}
		return s;
	}

	String ids(int tab) {
		return ids(list(tab).getListView().getMyAdapter());
	}

	View row(int pos) {
		ListViewLayout l = list(0);
		return l.getListView().getMyAdapter().getView(pos, null, l.getListView());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(View r) {
		return shadowOf(r.findViewById(R.id.sk_praise_icon).getBackground()).getCreatedFromResId();
	}

	/**
	 * The title sits in the middle slot of the fragment root's bar; its first child is the
	 * TextView showing the current section name.
	 */
	static ViewGroup menuTitle(SeekhelpFragment f) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(1);
		return (ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
	}

	/**
	 * The first launch fills the cache. After post 2 is deleted on the server, a second activity
	 * shows the cached list and then the network list. Load-more after trimming rows fetches from
	 * what is shown, an exhausted server gives the end toast, and a rejected token clears the user
	 * and opens login.
	 */
	@Test
	public void cachedPageFirst_loadMoreFromRowsShown_emptyPageToast_expiredTokenLogin() {
		launch();
		get("seekhelp/delete/2/tok-admin");
		// Deleting post 2 makes the cached and fresh pages differ, so the order of what the list
		// shows reveals which page came first.
		activity = Robolectric.buildActivity(SeekhelpActivity.class).setup().get();
		StringBuilder seen = new StringBuilder();
		((ViewGroup) activity.findViewById(R.id.module_pager)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			// Each list added to the pager gets an observer that records its ids on every
			// non-empty change; "51432 5143 " means the cached page with post 2 came before the
			// server's page without it.
			public void onChildViewAdded(View p, View c) {
				DataAdapter<?> a = ((ListViewLayout) c).getListView().getMyAdapter();
				a.registerDataSetObserver(new DataSetObserver() {
					public void onChanged() {
						seen.append(a.getCount() > 0 ? ids(a) + " " : "");
					}
				});
			}

			public void onChildViewRemoved(View p, View c) {
			}
		});
		// Waits for the list to report network data, not just any rows, because the cached page
		// arrives first.
		waitFor(() -> tabs().getChildCount() > 0 && rows(0) > 0 && list(0).isNetWorkData());
		assertEquals("51432 5143 ", seen.toString());

		SeekhelpFragment f = (SeekhelpFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		// Clearing indices 2 and 3 of 5, 1, 4, 3 leaves 5, 1, so a load-more that restores 5143
		// shows that the next page is requested from the rows shown.
		list(0).getListView().getMyAdapter().getList().subList(2, 4).clear();
		f.onLoadData(list(0), false);
		// Waits until more than the two remaining ids are present before comparing.
		waitFor(() -> ids(0).length() > 2);
		assertEquals("5143", ids(0));
		// A second load-more gets nothing new, so the list stays the same and the end-of-data
		// toast shows.
		f.onLoadData(list(0), false);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5143", ids(0));

		// Signs in with a token the server rejects; a refresh then clears the stored user and
		// routes to login.
		SignIn.as(activity, "{\"memberId\":\"101\"}", "bad-token");
		list(0).onRefresh();
		waitFor(() -> DDUserSharePreference.getSp().getUser() == null);
		assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * With tab 1 loaded and tab 0 current, newest-topic in the dropdown empties tab 1, reloads tab
	 * 0 in the order 54321 instead of 51432, and closes the popup.
	 */
	@Test
	public void dropdownNewestTopicRefreshesCurrentTabAndClearsOthers() {
		SeekhelpFragment f = launch();
		tabs().getChildAt(1).performClick();
		waitFor(() -> rows(1) == 2);
		tabs().getChildAt(0).performClick();
		assertEquals("51432", ids(0));
		menuTitle(f).performClick();
		// The dropdown is a PopupWindow, reached as the latest popup through the application
		// shadow.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		p.getContentView().findViewById(R.id.sk_item_newtopic).performClick();
		assertEquals(0, rows(1));
		waitFor(() -> ids(0).equals("54321"));
		assertFalse(p.isShowing());
	}

	/**
	 * Tapping tab 1 or swiping the pager to 2 loads that section's posts and sets the title to its
	 * name. Returning to tab 1 brings its name back, and the list header's height is 0.
	 */
	@Test
	public void tapOrSwipeLoadsSectionAndTitleFollows() {
		TextView title = (TextView) menuTitle(launch()).getChildAt(0);
		tabs().getChildAt(1).performClick();
		waitFor(() -> rows(1) > 0);
		assertEquals("51", ids(1));
		assertEquals("生活求助", title.getText().toString());
		((ViewPager) activity.findViewById(R.id.module_pager)).setCurrentItem(2);
		waitFor(() -> rows(2) > 0);
		assertEquals("42", ids(2));
		assertEquals("二手交易", title.getText().toString());
		tabs().getChildAt(1).performClick();
		ListViewLayout.DDListView lv = list(1).getListView();
		// Position 0 of the ListView's own adapter is read as the header, and its first child must
		// have height 0.
		View head = ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		assertEquals("生活求助 0", title.getText() + " " + head.getLayoutParams().height);
	}

	/**
	 * Row 1 binds name, time, location, section, section-prefixed content, and the like, comment
	 * and image counts; location and images hide when absent. Delete shows for member 101 only on
	 * rows 1 and 2, and for member 100 on all five.
	 */
	@Test
	public void rowShowsPostAndDeleteOnlyForAuthorOrModerator() throws Exception {
		signIn("101");
		launch();
		View r = row(1);
		assertEquals("小王|2024-05-01 09:30|西湖区文三路|生活求助|生活求助 家里水管漏水了，附近有靠谱的师傅推荐吗？|1|1|1",
				String.join("|", text(r, R.id.sk_detail_name), text(r, R.id.sk_detail_time), text(r, R.id.sk_detail_location),
						text(r, R.id.sk_item_section), text(r, R.id.sk_detail_content), text(r, R.id.sk_praise_count),
						text(r, R.id.sk_comment_count), text(r, R.id.sk_detail_image_count)));
		assertEquals(View.VISIBLE, r.findViewById(R.id.local_linear).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.sk_detail_image_layout).getVisibility());
		assertEquals(View.GONE, row(4).findViewById(R.id.local_linear).getVisibility());
		assertEquals("2", text(row(4), R.id.sk_detail_image_count));
		assertEquals(View.GONE, row(2).findViewById(R.id.sk_detail_image_layout).getVisibility());
		String del = "";
		for (String m : new String[] { "101", "100" }) {
			signIn(m);
			// Rows are rebuilt after each sign-in, so their visibility reflects the current
			// member.
			for (int i = 0; i < 5; i++) {
				del += row(i).findViewById(R.id.ll_delete_layout).getVisibility() == View.VISIBLE ? "D" : "-";
			}
		}
		assertEquals("-DD--DDDDD", del);
	}

	/**
	 * Member 102 likes post 5 and unlikes post 1. Counts and icons change on the rows at once, and
	 * the server later shows the same flags and counts. Once signed out, a like tap asks for
	 * login.
	 */
	@Test
	public void likeUnlikeShowAtOnceAndServerRecords_signedOutAsksLogin() throws Exception {
		signIn("102");
		launch();
		View r5 = row(0), r1 = row(1);
		r5.findViewById(R.id.ll_praise_layout).performClick();
		r1.findViewById(R.id.ll_praise_layout).performClick();
		assertEquals("1 0", text(r5, R.id.sk_praise_count) + " " + text(r1, R.id.sk_praise_count));
		assertEquals(R.drawable.seekhelp_menu_icon_praise_press + " " + R.drawable.seekhelp_menu_icon_praise_normal,
				icon(r5) + " " + icon(r1));
		// The server update is asynchronous, so the test polls the list seen with token tok-li
		// until both flags and both counts match.
		waitFor(() -> {
			JSONArray l = server("tok-li");
			return l.optJSONObject(0).optBoolean("is_joint") && l.optJSONObject(0).optInt("jointNum") == 1
					&& !l.optJSONObject(1).optBoolean("is_joint") && l.optJSONObject(1).optInt("jointNum") == 0;
		});

		DDUserSharePreference.getSp().clear();
		row(0).findViewById(R.id.ll_praise_layout).performClick();
		assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
		assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Delete on row 2, which holds post 4, asks for confirmation with a fixed message. Confirming
	 * removes post 4 from the list at once and, after the request lands, from the server's list.
	 */
	@Test
	public void deleteAfterConfirmRemovesRowAndServerPost() throws Exception {
		signIn("101");
		launch();
		row(2).findViewById(R.id.ll_delete_layout).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除后将无法恢复,确认删除?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's click handling before the list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("5132", ids(0));
		waitFor(() -> !server("tok-wang").toString().contains("\"id\":\"4\""));
	}
}
