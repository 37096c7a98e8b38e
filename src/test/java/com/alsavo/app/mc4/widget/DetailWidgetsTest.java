/*
 * Unit tests of three detail widgets on a bare activity: a comment row binding its fields and
 * reply links, a liker's avatar that links to the member page, and a slideshow with endless paging
 * and an index indicator. opened checks that the next started activity is the home page for the
 * given member id.
 */
package com.alsavo.app.mc4.widget;

import static org.junit.Assert.*;
import static com.alsavo.ui.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.*;
import android.view.View;
import android.widget.*;

import com.alsavo.commons.bean.*;
import com.alsavo.ui.R;
import com.alsavo.ui.slide.SlideImageBean;
import com.alsavo.utils.DDJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DetailWidgetsTest {
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	void opened(String member) {
		var i = shadowOf(a).getNextStartedActivity();
		assertEquals("alsavo://com.alsavo.app.mc4/homepage " + member, i.getData() + " " + i.getStringExtra("memberId"));
	}

	@Test
	public void commentRowRepliesAndTaps() {
		var tags = new ArrayList<Object>();
		// The row's click listener records each clicked view's tag; the test later expects the row
		// itself as the tag for all four clicks.
		var row = new SeekhelpCommentItem(a, v -> tags.add(v.getTag()));
		// Gson's lenient parsing accepts these unquoted keys and single-quoted strings.
		row.setData(0, DDJsonUtils.parseBean("{memberName:'小王',createTime:'10:00',content:'谢谢',jointNum:3,commentNum:2,is_joint:true,replyList:[{memberId:102,memberName:'李姐',content:'好'},{memberId:100,memberName:'版主',content:'好'}]}", SeekhelpCommentBean.class));
		View h = row.holder;
		String s = "";
		for (int id : new int[] { sk_detail_name, sk_detail_time, sk_comment_content, sk_praise_count, sk_comment_count }) {
			s += ((TextView) h.findViewById(id)).getText() + "|";
		}
		assertEquals("小王|10:00|谢谢|3|2|", s);
		assertEquals(R.drawable.seekhelp_menu_icon_praise_press, shadowOf(h.findViewById(sk_praise_icon).getBackground()).getCreatedFromResId());
		Spanned t = (Spanned) ((TextView) h.findViewById(sk_comment_reply)).getText();
		// Replies are joined as name, space and text, one per line; the span at offset 5, on the
		// second line, ends at 7, so each name is a link that opens that reply's member, here 100.
		assertEquals("李姐 好\n版主 好", t.toString());
		var c = t.getSpans(5, 5, ClickableSpan.class)[0];
		assertEquals(7, t.getSpanEnd(c));
		c.onClick(null);
		opened("100");
		for (int id : new int[] { sk_detail_head, sk_detail_name, ll_praise_layout, ll_comment_layout }) {
			h.findViewById(id).performClick();
		}
		assertEquals(Collections.nCopies(4, row), tags);
		// An empty bean hides the reply block.
		row.setData(0, new SeekhelpCommentBean());
		assertEquals(View.GONE, h.findViewById(sk_reply_layout).getVisibility());
	}

	@Test
	public void likerAvatarOpensMemberPage() {
		var p = new SeekhelpPraiseItem(a);
		p.setData(0, DDJsonUtils.parseBean("{memberId:102}", SeekhelpJointBean.class));
		ImageView v = p.holder.findViewById(praise_header);
		assertEquals(R.drawable.seekhelp_default_portrait, shadowOf(v.getDrawable()).getCreatedFromResId());
		p.holder.performClick();
		opened("102");
	}

	/**
	 * One image gives a one-page adapter and hides the indicator. Three images, once attached and
	 * idled, show three dots with the first colored and the rest white. After
	 * setIndexContent("NUM") the indicator shows n/m text, and clicking the page on screen reports
	 * image 1.
	 */
	@Test
	public void slideshowEndlessWithIndicator() {
		var w = new SeekhelpSlideWidget(a, null);
		w.setSize(300, 200);
		var got = new ArrayList<SlideImageBean>();
		SlideImageBean[] b = { new SlideImageBean(), new SlideImageBean(), new SlideImageBean() };
		w.setItemClickListener(got::add);
		w.setImages(List.of(b[0]));
		assertEquals(1, ((ViewPager) w.findViewById(viewpager)).getAdapter().getCount());
		assertEquals(View.GONE, w.findViewById(cursor_point).getVisibility());
		w.setImages(List.of(b));
		a.setContentView(w);
		shadowOf(a.getMainLooper()).idle();
		ViewPager q = w.findViewById(viewpager);
		TextView cur = w.findViewById(cursor_point);
		// The position is taken modulo 3 because endless paging may start the pager away from 0.
		assertEquals(0, q.getCurrentItem() % 3);
		Spanned t = (Spanned) cur.getText();
		String s = t.toString();
		for (ForegroundColorSpan f : t.getSpans(0, 9, ForegroundColorSpan.class)) {
			s += Integer.toHexString(f.getForegroundColor());
		}
		assertEquals("● ● ● ff0abfcfffffffffffffffff", s);
		w.setIndexContent("NUM");
		q.setCurrentItem(q.getCurrentItem() + 1, false);
		assertEquals("2/3", cur.getText().toString());
		// The page whose left edge equals the scroll offset is the one on screen, so only it is
		// clicked.
		for (int i = 0; i < q.getChildCount(); i++) {
			if (q.getChildAt(i).getLeft() == q.getScrollX()) {
				q.getChildAt(i).performClick();
			}
		}
		assertEquals(List.of(b[1]), got);
	}
}
