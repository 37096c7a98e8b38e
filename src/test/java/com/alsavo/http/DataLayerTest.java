/*
 * Robolectric unit tests that pin down how the networking helpers are expected to behave: building
 * query strings, passing the JSON reply envelope to typed callbacks, parsing by key and into
 * beans, and caching replies in SQLite by URL. The dispatch test writes each callback's output
 * into one log buffer and compares the whole string at once, so the order of the onResponse calls
 * is part of what is checked.
 */
package com.alsavo.http;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.bean.SeekhelpDetailBean;
import com.alsavo.commons.bean.SeekhelpHomeList;
import com.alsavo.commons.bean.SeekhelpSectionBean;
import com.alsavo.commons.dbbean.DDCacheBean;
import com.alsavo.http.data.ArrayRCB;
import com.alsavo.http.data.ObjectRCB;
import com.alsavo.ui.utils.DDCacheUtils;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** URL building, reply dispatch and parsing, and the reply cache. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Collects callback output as entries that each end in a semicolon; JUnit builds a fresh
	 * instance for each test, so the buffer starts empty every time.
	 */
	private final StringBuilder log = new StringBuilder();

	@Test
	public void buildsUrls() {
		// Single-argument add pieces are appended as they are. The two-argument form appends
		// key=value with the value form-encoded, so 'a b&c' becomes a+b%26c. The first pair
		// follows the literal '?' directly and later pairs are joined with '&'.
		assertEquals("http://h/seekhelp/25/latest_comment?accessToken=a+b%26c&start=0&count=20",
				new DDUrlBuilder("http://h/").add("seekhelp/").add("25").add("/latest_comment?")
						.add("accessToken", "a b&c").add("start", "0").add("count", 20).toString());
		// No piece here ends in '?', so the expected URL shows the builder supplying it before the
		// first pair; the non-ASCII city name is expected percent-encoded, and the int overload
		// writes 3 as text.
		assertEquals("http://h/weather?city=%E6%9D%AD%E5%B7%9E&n=3",
				new DDUrlBuilder("http://h/").add("weather").add("city", "杭州").add("n", 3).toString());
	}

	@Test
	public void dispatchesReplies() {
		ObjectRCB<SeekhelpHomeList> page = new ObjectRCB<SeekhelpHomeList>() {
			public void onSuccess(SeekhelpHomeList l) {
				SeekhelpDetailBean p = l.getList().get(0);
				// Also reads fields that are absent from the payload, such as the comment's reply
				// list; the expected 0 shows that missing arrays arrive as empty lists, not null.
				// getImageUrl(80) is expected to append ?w=80&h=80.
				log.append(p.id + "," + p.jointNum + "," + p.is_joint + "," + p.getContentImg().get(0).getImageUrl(80)
						+ "," + p.getCommentList().get(0).getReplyList().size() + ";");
			}
			public void onError(NetCode c) { log.append(c + ";"); }
			protected void onFail(int code, String msg) { log.append(code + msg + ";"); }
		};
		String data = "{\"list\":[{\"id\":\"7\",\"jointNum\":2,\"is_joint\":true,"
				+ "\"contentImg\":[{\"url\":\"http://i/a.png\"}],\"commentList\":[{\"content\":\"c\"}]}]}";
		// A code-200 envelope goes to onSuccess, and afterwards getData() is expected to still
		// hold the raw data JSON, which the next assertion parses again.
		page.onResponse("{\"code\":200,\"msg\":\"success\",\"data\":" + data + "}");
		assertEquals("http://i/a.png", DDJsonUtils.parseBean(page.getData(), SeekhelpHomeList.class)
				.getList().get(0).getContentImg().get(0).url);
		// Together with the next two replies this gives the remaining log entries in order: a
		// non-200 code goes to onFail with its code and msg, while non-JSON text and a 200 reply
		// whose data is an array rather than an object both go to onError with DATA_ERROR.
		page.onResponse("{\"code\":401,\"msg\":\"NO_ACCESS_TOKEN\"}");
		page.onResponse("<html>");
		page.onResponse("{\"code\":200,\"data\":[1]}");
		assertEquals("7,2,true,http://i/a.png?w=80&h=80,0;401NO_ACCESS_TOKEN;DATA_ERROR;DATA_ERROR;", log.toString());

		log.setLength(0);
		// The array variant needs data to be a JSON array; the first element has no name or
		// avatar, so the second is read, and its avatar object is expected to print as its url.
		new ArrayRCB<SeekhelpSectionBean>() {
			public void onSuccess(ArrayList<SeekhelpSectionBean> l) {
				log.append(l.size() + l.get(1).name + l.get(1).avatar + ";");
			}
			public void onError(NetCode c) { log.append(c + ";"); }
			protected void onFail(int code, String msg) { log.append(msg + ";"); }
		}.onResponse("{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"1\"},{\"id\":\"2\",\"name\":\"二手\",\"avatar\":{\"url\":\"u\"}}]}");
		// The bare callback receives code, msg and the data member as raw text, and resultData is
		// expected to hold the same text, which is why the data JSON appears twice in the expected
		// log.
		new RequestCallBack<Object>() {
			public void onError(NetCode c) { log.append(c + ";"); }
			protected void onSuccess(int code, String msg, String d) { log.append(code + msg + d + resultData + ";"); }
			protected void onFail(int code, String msg) { log.append(msg + ";"); }
		}.onResponse("{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"9\"}}");
		assertEquals("2二手u;200ok{\"id\":\"9\"}{\"id\":\"9\"};", log.toString());
	}

	@Test
	public void parsesJson() {
		// Holds an object, a number and an explicit null so each outcome is covered: a number
		// comes back as text, while a JSON null, an absent key and unparsable input all give null.
		String json = "{\"data\":{\"id\":\"3\",\"content\":\"求助\"},\"n\":5,\"z\":null}";
		assertEquals("5", DDJsonUtils.parseJsonBykey(json, "n"));
		assertNull(DDJsonUtils.parseJsonBykey(json, "z"));
		assertNull(DDJsonUtils.parseJsonBykey(json, "missing"));
		assertNull(DDJsonUtils.parseJsonBykey("not json", "n"));
		// parseJsonBykey returns the nested object as JSON text, which parseBean then binds to the
		// bean.
		SeekhelpDetailBean bean = DDJsonUtils.parseBean(DDJsonUtils.parseJsonBykey(json, "data"), SeekhelpDetailBean.class);
		assertEquals("求助", bean.content);
		assertTrue(bean.getCommentList().isEmpty() && bean.getContentImg().isEmpty());
		assertTrue(DDJsonUtils.parseBean("{}", SeekhelpHomeList.class).getList().isEmpty());
		// parseBean gives null for null input and for an array where an object is needed;
		// parseList likewise gives null when given an object.
		assertNull(DDJsonUtils.parseBean(null, SeekhelpHomeList.class));
		assertNull(DDJsonUtils.parseBean("[1]", SeekhelpHomeList.class));
		ArrayList<SeekhelpSectionBean> list = DDJsonUtils.parseList("[{\"id\":\"11\"},{\"id\":\"12\"}]", SeekhelpSectionBean.class);
		assertEquals("12", list.get(1).id);
		assertNull(DDJsonUtils.parseList("{\"id\":1}", SeekhelpSectionBean.class));
	}

	@Test
	public void cachesByUrl() {
		SQLiteDatabase db = DDCacheUtils.open(RuntimeEnvironment.getApplication());
		assertNull(DDCacheUtils.readCache(db, "http://h/a"));
		long before = System.currentTimeMillis();
		// Saving the same URL a second time must overwrite the first save, so [3] replaces [1] and
		// the row for the other URL is left alone.
		DDCacheUtils.saveCache(db, new DDCacheBean("http://h/a", "[1]"));
		DDCacheUtils.saveCache(db, new DDCacheBean("http://h/b", "[2]"));
		DDCacheUtils.saveCache(db, new DDCacheBean("http://h/a", "[3]"));
		DDCacheBean read = DDCacheUtils.readCache(db, "http://h/a");
		assertEquals("[3]", read.getData());
		// The save time is a millisecond timestamp stored as text and taken when the row is saved,
		// so it cannot be earlier than the instant captured before saving.
		assertTrue(Long.parseLong(read.getSavetime()) >= before);
		assertEquals("[2]", DDCacheUtils.readCache(db, "http://h/b").getData());
	}
}
