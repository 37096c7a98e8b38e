/*
 * Robolectric tests for UI helpers: view injection by field name across a class hierarchy, the
 * generic list adapter and its row recycling, a tab strip kept in step with a ViewPager in both
 * directions, colour-string parsing with alpha, clean-up of HTML post text, and the signed-in
 * member record held in SharedPreferences. Each test builds its own objects, except the member
 * test, which writes the shared preference file directly and clears it at the end.
 */
package com.alsavo.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.DataAdapter;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.listview.ViewHolderDelegate;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Injection, the list adapter, the tab strip, colours, post text and the member record. */
@RunWith(RobolectricTestRunner.class)
public class UiFrameworkTest {

	/**
	 * The annotated field sits on the superclass, so the injection test also checks that inherited
	 * fields get filled.
	 */
	static class Base {
		@InjectByName
		TextView menu_section_name;
	}

	/**
	 * Field names are spelled exactly like the view id names in the inflated layout, since
	 * injection looks views up by field name.
	 */
	static class Target extends Base {
		@InjectByName
		RoundedImageView menu_section_header;
	}

	@Test
	public void injectsViewsByFieldName() {
		View root = DDUIApplication.getView(R.layout.seekhelp4_input_menu_section_item);
		Target t = new Target();
		// Both assertions compare against findViewById with assertSame, so the very same view
		// instances are expected, not copies.
		Injection.init(t, root);
		assertSame(root.findViewById(R.id.menu_section_header), t.menu_section_header);
		assertSame(root.findViewById(R.id.menu_section_name), t.menu_section_name);
	}

	@Test
	public void adapterAppendsReplacesAndRemoves() {
		DataAdapter<String> a = new DataAdapter<String>(new ViewHolderDelegate<String>() {
			public ViewHolder<String> getItemView() {
				return new ViewHolder<String>() {
					{ holder = new TextView(DDUIApplication.app); }
					public void setData(int position, Object data) {
						((TextView) holder).setText(position + ":" + data);
					}
				};
			}
		});
		// Plain appendData adds to the end, giving a, b and then c.
		a.appendData(Arrays.asList("a", "b"));
		a.appendData(Arrays.asList("c"));
		assertEquals(Arrays.asList("a", "b", "c"), a.getList());
		// With true the list is replaced; handing the adapter its own list is expected to leave a,
		// b, c intact rather than emptying it.
		a.appendData(a.getList(), true);
		assertEquals(Arrays.asList("a", "b", "c"), a.getList());
		// Replace with x, append y, then remove x by value, which leaves only y at position 0.
		a.appendData(Arrays.asList("x"), true);
		a.appendData(Arrays.asList("y"));
		a.removeItem("x");
		assertEquals(1, a.getCount());
		// A null convertView makes a new row through the delegate, filled with 0:y. The holder is
		// stored as the row's tag, and passing that row back returns the same view, so rows are
		// reused.
		View row = a.getView(0, null, null);
		assertEquals("0:y", ((TextView) row).getText().toString());
		assertTrue(row.getTag() instanceof ViewHolder);
		assertSame(row, a.getView(0, row, null));
		a.clearData();
		assertEquals(0, a.getCount());
	}

	@Test
	public void tabStripFollowsPagerBothWays() {
		// A real activity is set up so that the strip and pager are attached and given fixed
		// sizes.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(act);
		DDPagerTabStrip strip = new DDPagerTabStrip(act, null);
		ViewPager pager = new ViewPager(act);
		pager.setId(View.generateViewId());
		box.addView(strip, new LinearLayout.LayoutParams(480, 60));
		box.addView(pager, new LinearLayout.LayoutParams(480, 400));
		act.setContentView(box);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public CharSequence getPageTitle(int p) { return "T" + p; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public Object instantiateItem(ViewGroup c, int p) { View v = new View(act); c.addView(v); return v; }
			public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
		});
		final StringBuilder seen = new StringBuilder();
		// The strip's first child is expected to be the RadioGroup, holding one button per page
		// title.
		final RadioGroup group = (RadioGroup) strip.getChildAt(0);
		// Records the index of each button as it is checked, so the order of selections can be
		// compared as a string of digits.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup g, int id) {
				seen.append(g.indexOfChild(g.findViewById(id)));
			}
		});
		final StringBuilder paged = new StringBuilder();
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int p) { paged.append(p); }
		});
		// Binding comes after both listeners are registered, so the initial selection of page 0 is
		// recorded as the leading 0 in seen.
		strip.setViewPager(pager);
		assertEquals(3, group.getChildCount());
		assertEquals("T1", ((TextView) group.getChildAt(1)).getText().toString());
		// Tab to pager: clicking the third button is expected to move the pager to page 2 and pass
		// onPageSelected(2) on to the listener set on the strip.
		group.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Pager to tab: changing the page checks the matching button, which adds the 1 to both
		// records.
		pager.setCurrentItem(1);
		assertEquals(group.getChildAt(1).getId(), group.getCheckedRadioButtonId());
		assertEquals("021", seen.toString());
		// Page 0 at binding reaches the group listener but not the page listener, so paged has no
		// leading 0.
		assertEquals("21", paged.toString());
	}

	@Test
	public void parsesColours() {
		// The three-digit form expands each digit (fff to ffffff), a missing '#' is accepted, six
		// digits get opaque alpha ff, and eight digits are read with the alpha first.
		assertEquals(0xffffffff, DDScreenUtils.parseColor("#fff"));
		assertEquals(0xffd9d9d9, DDScreenUtils.parseColor("d9d9d9"));
		assertEquals(0xff888888, DDScreenUtils.parseColor("#888888"));
		assertEquals(0x0c29282e, DDScreenUtils.parseColor("#0C29282E"));
		// A fraction replaces the alpha: 0.2 × 255 = 51 = 0x33, and 0.05 × 255 = 12.75 gives 0x0d
		// = 13, so the value is rounded, not truncated; the int overload's own ff alpha is
		// replaced the same way.
		assertEquals(0x330bbace, DDScreenUtils.parseColor("#0bbace", 0.2f));
		assertEquals(0x0d0bbace, DDScreenUtils.parseColor(0xff0bbace, 0.05f));
	}

	@Test
	public void cleansPostText() {
		// Mixes entity escapes, a paragraph tag and hidden image-marker divs; all tags and markers
		// are expected to vanish, &nbsp; to become a plain space, and the other entities to become
		// their characters.
		String post = "<p>Hi&nbsp;&lt;all&gt; &amp; &quot;you&quot;</p>"
				+ "<div m2o_mark=\"pic_0\" style=\"display:none\"></div><div m2o_mark=\"pic_1\" style=\"display:none\"></div>";
		assertEquals("Hi <all> & \"you\"", SeekhelpHelper.contentReplace(post));
		// null input gives an empty string rather than an exception.
		assertEquals("", SeekhelpHelper.contentReplace(null));
	}

	@Test
	public void keepsMemberRecord() {
		DDUserSharePreference sp = DDUserSharePreference.getSp();
		// Starts from an empty preference file: no user, not signed in, and an empty token rather
		// than null.
		assertNull(sp.getUser());
		assertFalse(sp.isLogin());
		assertEquals("", sp.getToken());
		// Writes the dd_user file directly under the keys the record reads, with user as JSON and
		// token as text; commit is synchronous, so the getSp that follows sees the data.
		DDUIApplication.app.getSharedPreferences("dd_user", 0).edit()
				.putString("user", "{\"memberId\":\"m1\",\"memberName\":\"Ann\",\"avatar\":{\"url\":\"http://i/a.png\"}}")
				.putString("token", "t1").commit();
		sp = DDUserSharePreference.getSp();
		assertTrue(sp.isLogin());
		assertEquals("Ann", sp.getUser().memberName);
		// The avatar object's toString is expected to give its url.
		assertEquals("http://i/a.png", sp.getUser().avatar.toString());
		assertEquals("t1", sp.getToken());
		// clear() is expected to remove both entries, so a fresh instance reports being signed out
		// and having no user.
		sp.clear();
		assertFalse(DDUserSharePreference.getSp().isLogin());
		assertNull(DDUserSharePreference.getSp().getUser());
	}
}
