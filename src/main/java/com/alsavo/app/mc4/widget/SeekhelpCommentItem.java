/*
 * Row for one comment on the detail page, showing the author's avatar, name and time, the comment
 * text, the praise and reply counts, and all replies folded into one clickable text block. The
 * constructor inflates the layout, binds fields by name and sends avatar, name, praise, comment
 * and whole-row clicks to one shared listener. setData tags those views with this item, so the
 * listener can read the tag and call getData to reach the bound SeekhelpCommentBean.
 */
package com.alsavo.app.mc4.widget;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.SeekhelpCommentBean;
import com.alsavo.commons.bean.SeekhelpReplyBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundedImageView;

import java.util.ArrayList;

// 详情页面评论界面
public class SeekhelpCommentItem extends ViewHolder {

  @InjectByName
  private RoundedImageView sk_detail_head;
  @InjectByName
  private TextView sk_detail_name;
  @InjectByName
  private TextView sk_detail_time;
  @InjectByName
  private TextView sk_comment_content;
  @InjectByName
  private LinearLayout sk_reply_layout;
  @InjectByName
  private ExpandableTextView sk_comment_reply;
  @InjectByName
  private TextView sk_praise_count;
  @InjectByName
  private TextView sk_praise_icon;
  @InjectByName
  private TextView sk_comment_icon;
  @InjectByName
  private TextView sk_comment_count;
  @InjectByName
  private LinearLayout ll_praise_layout;
  @InjectByName
  private LinearLayout ll_comment_layout;

  /**
   * Comment bound by the last setData call, or null before the first one.
   */
  private SeekhelpCommentBean mComment;

  public SeekhelpCommentItem(final Activity context, View.OnClickListener operationListener) {
    super(context);

    holder = DDUIApplication.getView(R.layout.seekhelp4_comment_item_more);
    Injection.init2(this, holder);

    sk_detail_head.setOnClickListener(operationListener);
    sk_detail_name.setOnClickListener(operationListener);
    ll_praise_layout.setOnClickListener(operationListener);
    ll_comment_layout.setOnClickListener(operationListener);

    holder.setOnClickListener(operationListener);

  }

  public Object getData() {
    return mComment;
  }

  @Override
  public void setData( int position, Object data) {

    sk_detail_head.setTag(this);
    sk_detail_name.setTag(this);
    ll_praise_layout.setTag(this);
    ll_comment_layout.setTag(this);
    mComment = (SeekhelpCommentBean) data;

    DDImage avatar = mComment.memberAvatar;
    DDImageLoader.loadImage(mContext, (avatar == null ? "" : avatar.getImageUrl(80)), sk_detail_head, new DDImageConfig(R.drawable.seekhelp_default_portrait, R.drawable.seekhelp_default_portrait), null);

    sk_detail_name.setText(mComment.memberName);
    sk_detail_time.setText(mComment.createTime);

    sk_comment_content.setText(mComment.content);
    sk_praise_count.setText(String.valueOf(mComment.jointNum));
    sk_comment_count.setText(String.valueOf(mComment.commentNum));

    if (mComment.is_joint) {
      sk_praise_icon.setBackgroundResource(R.drawable.seekhelp_menu_icon_praise_press);
    } else {
      sk_praise_icon.setBackgroundResource(R.drawable.seekhelp_menu_icon_praise_normal);
    }

    // An empty reply list hides the whole reply area. Otherwise each reply becomes one line of the
    // form name, space, content.
    final ArrayList<SeekhelpReplyBean> replyList = mComment.getReplyList();

    if (replyList.size() > 0) {
      sk_reply_layout.setVisibility(View.VISIBLE);
      SpannableStringBuilder builder = new SpannableStringBuilder();

      // The color is read once and shared by every name span built in the loop.
      final int color = mContext.getResources().getColor(R.color.seekhelp_reply_name);

      for (int i = 0; i < replyList.size(); i++) {

        final SeekhelpReplyBean reply = replyList.get(i);

        SpannableString spanString = new SpannableString(reply.memberName + " " + reply.content);

        // Only the name prefix is clickable, and a tap opens that member's home page.
        // updateDrawState gives the name the reply color and drops the default link underline.
        ClickableSpan clickableSpan = new ClickableSpan() {

          @Override
          public void onClick( View widget) {
            SeekhelpHelper.goToHomePage((Activity) mContext, reply.memberId);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
          }
        };
        // The span runs from 0 to the name length. For example, name "abc" and content "ok" give
        // "abc ok", and only "abc" is clickable.
        spanString.setSpan(clickableSpan, 0, reply.memberName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spanString);
        // Line breaks go only between replies, so two replies give two lines with no trailing
        // break.
        if (i < replyList.size() - 1) {
          builder.append("\n");
        }
      }

      sk_comment_reply.setLineSpacing(8, 1.0f);
      sk_comment_reply.setTextSize(14);
      sk_comment_reply.setText(builder);
      // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
      sk_comment_reply.setMovementMethod(LinkMovementMethod.getInstance());

    } else {
      sk_reply_layout.setVisibility(View.GONE);
    }
  }
}
