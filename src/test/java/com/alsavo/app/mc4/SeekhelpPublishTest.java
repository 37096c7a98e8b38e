/*
 * Tests the publish screen, started with a section list and an optional preset section the way the
 * forum home starts it. It covers section choice, location, picked images, the checks before
 * posting, upload with its failure and refusal, and the placeholder buttons. Helpers build the
 * screen signed in as member 101 with n sections, type text and press the post button, feed picked
 * image files back as the picker's result, and confirm the latest dialog.
 */
package com.alsavo.app.mc4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.*;
import android.net.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.alsavo.commons.bean.SeekhelpSectionBean;
import com.alsavo.loc.GPS;
import com.alsavo.stub.*;
import com.alsavo.ui.R;
import com.alsavo.ui.helper.SeekhelpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

/** Publish screen jobs, started as the forum home starts it. */
public class SeekhelpPublishTest extends ForumTestBase {
	SeekhelpPublishActivity a;

	static SeekhelpSectionBean sec(String id, String name) {
		SeekhelpSectionBean s = new SeekhelpSectionBean();
		s.id = id;
		s.name = name;
		return s;
	}

	/**
	 * Section ids run 1, 11, 12, 13, and names are 4-character slices of one string; for example,
	 * i = 2 gives id "12" and substring(8, 12).
	 */
	void open(int n, SeekhelpSectionBean data) throws Exception {
		signIn("101");
		ArrayList<SeekhelpSectionBean> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			l.add(sec(i == 0 ? "1" : "1" + i, "全部版块生活求助二手交易本地美食".substring(4 * i, 4 * i + 4)));
		}
		// Each call replaces a with a new activity, so a test can open twice to start over.
		a = Robolectric.buildActivity(SeekhelpPublishActivity.class,
				new Intent().putExtra(SeekhelpHelper.SECTION_LIST, l).putExtra(SeekhelpHelper.SECTION_DATA, data)).setup().get();
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void publish(String s) {
		((EditText) v(R.id.sk_publish_detail)).setText(s);
		ArrayList<View> o = new ArrayList<>();
		// findViewsWithText collects every view with that label, and the last match is the one
		// clicked.
		a.getWindow().getDecorView().findViewsWithText(o, "发表", View.FIND_VIEWS_WITH_TEXT);
		o.get(o.size() - 1).performClick();
	}

	void pick(String... names) throws Exception {
		File d = Files.createTempDirectory("pics").toFile();
		ArrayList<String> paths = new ArrayList<>();
		for (String n : names) {
			File f = new File(d, n);
			// Writes a blank 40×30 image in the format given by the name after its first two
			// characters, for example "png" for "a.png", so names must be one character, a dot,
			// then the format.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), n.substring(2), f);
			paths.add(f.getPath());
		}
		v(R.id.input_btn_pic).performClick();
		// The picture button starts the picker, and that intent is answered with RESULT_OK and the
		// paths under the extra "pics".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("pics", paths));
	}

	static void ok() {
		// Button -1 is DialogInterface.BUTTON_POSITIVE, and idling runs what the click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One mark per grid item: "*" where the header background is visible, which is how the chosen
	 * section is shown.
	 */
	String marked(GridView g) {
		String m = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			m += g.getAdapter().getView(i, null, g).findViewById(R.id.menu_section_header_bg).getVisibility() == View.VISIBLE ? "*" : "-";
		}
		return m;
	}

	/**
	 * A preset section sets the label; with none, the second section is chosen. The dropdown grid
	 * has three items for four sections, and picking position 2 moves the mark there.
	 */
	@Test
	public void sectionPresetAndDropdownMarksChosen() throws Exception {
		open(4, sec("12", "二手交易"));
		assertEquals("二手交易", text(R.id.input_label_section));
		open(4, null);
		assertEquals("生活求助", text(R.id.input_label_section));
		v(R.id.ll_input_dropdown).performClick();
		assertEquals(View.VISIBLE, v(R.id.sk_input_menu_layout).getVisibility());
		GridView g = v(R.id.gv_section_list);
		assertEquals("*--", marked(g));
		g.performItemClick(null, 2, 2);
		assertEquals("本地美食", text(R.id.input_label_section));
		assertEquals("--*", marked(g));
	}

	/**
	 * With no location fix, a toast asks to enable GPS or network. With a last-known GPS location
	 * and a geocoder answer, the first tap shows the address; the second asks to remove it, and
	 * confirming restores the placeholder text; the third shows it again. The published post then
	 * carries that location.
	 */
	@Test
	public void locationShownSentAndRemovable_noFixToasts() throws Exception {
		open(4, null);
		v(R.id.ll_input_menu_location).performClick();
		waitFor(() -> "未能获取位置,请打开GPS或网络重试".equals(toast()));
		String gps = LocationManager.GPS_PROVIDER;
		shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(gps, new Location(gps));
		Address ad = new Address(Locale.CHINA);
		ad.setAddressLine(0, "洪山区");
		// The shadow geocoder returns this single address, so its first line becomes the shown
		// location.
		shadowOf(GPS.geocoder()).setFromLocation(List.of(ad));
		for (int i = 0; i < 3; i++) {
			v(R.id.ll_input_menu_location).performClick();
			if (i == 1) {
				ok();
				assertEquals("显示位置", text(R.id.input_menu_location_info));
			} else {
				waitFor(() -> text(R.id.input_menu_location_info).equals("洪山区"));
			}
		}
		publish("修车");
		waitFor(a::isFinishing);
		// The server's newest post is fetched as raw text and searched for the location field.
		assertTrue(get("seekhelp/3/seekhelp?count=1").contains("\"location\":\"洪山区\""));
	}

	static String get(String p) throws Exception {
		return new String(new URL("http://127.0.0.1:18090/" + p).openStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Both picked files reach the grid, with the GIF held as a .temp copy whose first byte is
	 * 0xFF, the JPEG start byte. A long press plus confirmation removes item 0, and the picker is
	 * then asked for at most 9 images.
	 */
	@Test
	public void pickedImagesGoToGrid_gifAsTempJpeg_longPressRemoves_capFollowsGrid() throws Exception {
		open(4, null);
		pick("a.png", "b.gif");
		GridView g = v(R.id.gv_publish_imgs);
		waitFor(() -> g.getAdapter().getCount() == 2);
		String p0 = (String) g.getAdapter().getItem(0), p1 = (String) g.getAdapter().getItem(1);
		// The order in the grid is not assumed, so the GIF entry is found by its suffix.
		String gif = p0.endsWith(".gif.temp") ? p0 : p1;
		assertTrue(gif.endsWith("b.gif.temp") && (p0 + p1).contains("a.png"));
		assertEquals(0xFF, Files.readAllBytes(new File(gif).toPath())[0] & 0xFF);
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		ok();
		// After item 0 is removed, only the second path remains.
		assertEquals(List.of(p1), List.of(g.getAdapter().getItem(0)));
		v(R.id.input_btn_pic).performClick();
		assertEquals(9, shadowOf(a).getNextStartedActivity().getIntExtra("max", 0));
	}

	/**
	 * Empty text and a missing section are refused with toasts, and no active network gives the
	 * no-connection toast. With the server down, the upload fails with a toast and the screen
	 * stays open. With it up, the post goes out with section 12 and the image, and the screen
	 * finishes with RESULT_OK. A refused token closes the screen with the server's NO_ACCESS_TOKEN
	 * message.
	 */
	@Test
	public void publishChecksThenUploads_failureStays_refusalCloses() throws Exception {
		String t = "卖单车";
		open(1, null);
		publish("");
		assertEquals(a.getString(R.string.tip_no_content), toast());
		publish(t);
		assertEquals("请选择版块", toast());
		open(4, sec("12", "二手交易"));
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Clearing the active network makes the connectivity check fail; the saved info is put
		// back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		publish(t);
		assertEquals(a.getString(R.string.tip_no_connection), toast());
		shadowOf(cm).setActiveNetworkInfo(ni);
		pick("c.png");
		waitFor(() -> ((GridView) v(R.id.gv_publish_imgs)).getAdapter().getCount() == 1);
		server.stop();
		publish(t);
		waitFor(() -> "发帖失败".equals(toast()));
		assertFalse(a.isFinishing());
		server = ForumServer.start(18090);
		publish(t);
		waitFor(a::isFinishing);
		assertEquals("发帖成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String list = get("seekhelp/3/seekhelp?count=1");
		assertTrue(list.contains(t) && list.contains("\"sectionId\":\"12\""));
		// The post links its uploaded image, and the stored bytes start as a PNG: the signature's
		// first byte is not valid UTF-8, so it decodes to the replacement character.
		assertTrue(list.contains("img/upload/0") && get("img/upload/0").startsWith("\uFFFDPNG"));
		open(4, null);
		// Member 101 signed in with a token the server refuses.
		SignIn.as(a, "{\"memberId\":\"101\",\"memberName\":\"小王\"}", "bad");
		publish(t);
		waitFor(a::isFinishing);
		assertEquals("NO_ACCESS_TOKEN", toast());
	}

	/**
	 * The music and video buttons only show the wait hint; the toasts are reset before each click,
	 * so an earlier toast cannot make the check pass.
	 */
	@Test
	public void musicAndVideoSayComing() throws Exception {
		open(4, null);
		for (int id : new int[] { R.id.input_btn_music, R.id.input_btn_video }) {
			ShadowToast.reset();
			v(id).performClick();
			assertEquals(a.getString(R.string.hint_option_wait), toast());
		}
	}
}
