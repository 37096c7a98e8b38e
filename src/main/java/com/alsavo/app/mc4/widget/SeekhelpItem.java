/*
 * Row for one help post in the list, showing the author, time, an optional location, a section
 * label, the text with an inline section tag, praise and comment counts, a delete button, and a
 * square cover image with the image count. The constructor binds fields by name, sends every
 * action area to the shared operation listener and sizes the image frame as a square of the screen
 * width. setData tags the interactive views with this holder, so listeners can recover it and call
 * getData for the current SeekhelpDetailBean. setData then fills the views and ends with
 * setPhotoData.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.commons.bean.SeekhelpDetailBean;
import com.alsavo.image.DDFirstFadeInDisplay;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.context.DDUserSharePreference;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDStringUtils;

import java.util.ArrayList;

public class SeekhelpItem extends ViewHolder {

    public SeekhelpItem(Context context, View.OnClickListener operationListener, View.OnClickListener itemOnClick) {
        super(context);

        // Both listeners are kept because setData passes them into the spannable it builds for the
        // content text.
        this.operationListener = operationListener;
        this.itemOnClick = itemOnClick;

        holder = DDUIApplication.getView(R.layout.seekhelp4_list_item);
        Injection.init2(this, holder);

        sk_detail_head.setOnClickListener(operationListener);
        sk_detail_name.setOnClickListener(operationListener);

        sk_item_layout.setOnClickListener(operationListener);
        sk_item_section.setOnClickListener(operationListener);

        ll_comment_layout.setOnClickListener(operationListener);
        ll_delete_layout.setOnClickListener(operationListener);
        ll_praise_layout.setOnClickListener(operationListener);
        ll_share_layout.setOnClickListener(operationListener);

        // The image frame is a square at full screen width, the same size setPhotoData asks for in
        // the image URL.
        sk_detail_image_layout.setLayoutParams(new LinearLayout.LayoutParams(DDScreenUtils.WIDTH, DDScreenUtils.WIDTH));
    }

    @InjectByName
    private LinearLayout sk_item_layout;
    @InjectByName
    private View comment_divider;
    @InjectByName
    private ImageView sk_detail_head;
    @InjectByName
    private TextView sk_detail_name;
    @InjectByName
    private TextView sk_detail_time;
    @InjectByName
    private TextView sk_detail_content;

    @InjectByName
    private LinearLayout local_linear;
    @InjectByName
    private TextView sk_detail_location;

    @InjectByName
    private TextView sk_item_section;

    @InjectByName
    private LinearLayout sk_detail_count_layout;
    @InjectByName
    private TextView sk_praise_count;
    @InjectByName
    private TextView sk_praise_icon;
    @InjectByName
    private TextView sk_comment_icon;
    @InjectByName
    private TextView sk_delete_icon;
    @InjectByName
    private TextView sk_share_icon;
    @InjectByName
    private TextView sk_comment_count;
    @InjectByName
    private LinearLayout sk_comment_list;

    @InjectByName
    private LinearLayout ll_delete_layout;
    @InjectByName
    private LinearLayout ll_praise_layout;
    @InjectByName
    private LinearLayout ll_comment_layout;
    @InjectByName
    private LinearLayout ll_share_layout;

    @InjectByName
    private FrameLayout sk_item_section_layout;

    @InjectByName
    private FrameLayout sk_detail_image_layout;
    @InjectByName
    private ImageView sk_detail_image;

    @InjectByName
    private TextView sk_detail_image_count;

    /**
     * Post bound by the last setData call; setPhotoData reads it too.
     */
    private SeekhelpDetailBean currentBean;
    private View.OnClickListener operationListener;
    private View.OnClickListener itemOnClick;

    public Object getData() {
        return currentBean;
    }

    @Override
    public void setData(int position, Object data) {

        sk_detail_head.setTag(this);
        sk_detail_name.setTag(this);
        sk_item_layout.setTag(this);
        sk_item_section.setTag(this);
        ll_comment_layout.setTag(this);
        ll_delete_layout.setTag(this);
        ll_praise_layout.setTag(this);
        sk_detail_content.setTag(this);
        ll_share_layout.setTag(this);
        sk_detail_image.setTag(this);
        sk_detail_image_layout.setTag(this);

        currentBean = (SeekhelpDetailBean) data;

        sk_detail_name.setText(currentBean.memberName);

        // An empty location hides the whole location row.
        if (DDStringUtils.isEmpty(currentBean.location)) {
            local_linear.setVisibility(View.GONE);
        } else {
            local_linear.setVisibility(View.VISIBLE);
            sk_detail_location.setText(currentBean.location);
        }
        sk_detail_time.setText(currentBean.createTime);

        if (currentBean.is_joint) {
            sk_praise_icon.setBackgroundResource(R.drawable.seekhelp_menu_icon_praise_press);
        } else {
            sk_praise_icon.setBackgroundResource(R.drawable.seekhelp_menu_icon_praise_normal);
        }

        // The section label has three cases. With no name it shows a fixed placeholder and is not
        // clickable. With section id "0" it shows the name but is not clickable. With any other id
        // it shows the name and stays clickable. setClickable(false) is what keeps the listener
        // set in the constructor from firing.
        if (TextUtils.isEmpty(currentBean.sectionName)) {
            sk_item_section.setClickable(false);
            sk_item_section.setText("未分类版块");
        } else if (TextUtils.equals(currentBean.sectionId, "0")) {
            sk_item_section.setClickable(false);
            sk_item_section.setText(currentBean.sectionName);
        } else {
            sk_item_section.setClickable(true);
            sk_item_section.setText(currentBean.sectionName);
        }

        // The content is cleaned by the helper and trimmed. Text that is only whitespace hides the
        // view, so a post with only images shows no empty text block.
        String content = SeekhelpHelper.contentReplace(currentBean.content);
        if (TextUtils.isEmpty(content.trim())) {
            sk_detail_content.setVisibility(View.GONE);
        } else {
            sk_detail_content.setVisibility(View.VISIBLE);
            sk_detail_content.setClickable(false);
            // The spannable receives the section name, the trimmed text, two colors built from one
            // hex value (one of them with 0.2f), a 0.8f factor and both listeners.
            // MyLinkMovementMethod is set so that its spans receive taps.
            ItemSpannableString iss = new ItemSpannableString(currentBean.sectionName, content.trim(), DDScreenUtils.parseColor("#0bbace", 0.2f), DDScreenUtils.parseColor("#0bbace"), 0.8f, operationListener, itemOnClick);
            sk_detail_content.setMovementMethod(MyLinkMovementMethod.getInstance());
            sk_detail_content.setText(iss.getSpannable());
        }

        // Delete is shown only when a stored user exists and either has members_post_del set or
        // has the same memberId as the post's author. With no stored user it stays hidden.
        final DDUserBean userBean = DDUserSharePreference.getSp().getUser();
        if (userBean != null) {

            if (userBean.members_post_del || TextUtils.equals(currentBean.memberId, userBean.memberId)) {
                ll_delete_layout.setVisibility(View.VISIBLE);
            } else {
                ll_delete_layout.setVisibility(View.GONE);
            }
        } else {
            ll_delete_layout.setVisibility(View.GONE);
        }

        sk_praise_count.setText(String.valueOf(currentBean.jointNum));
        sk_comment_count.setText(String.valueOf(currentBean.commentNum));

        DDImage avatar = currentBean.memberAvatar;
        DDImageLoader.loadImage(mContext, (avatar == null ? "" : avatar.getImageUrl(80)), sk_detail_head, new DDImageConfig(R.drawable.seekhelp_default_portrait, R.drawable.seekhelp_default_portrait), null);

        setPhotoData(currentBean);

    }

    /*
        * 图片设置
        */
    private void setPhotoData(SeekhelpDetailBean data) {

        // With no images the frame is hidden and the text has no top padding. With images the text
        // gets 12 dp of top padding. Padding is dp times density, so density 2 gives 30 px left
        // and right and 24 px top.
        ArrayList<DDImage> contentImg = data.getContentImg();
        if (contentImg.size() == 0) {

            sk_detail_image_layout.setVisibility(View.GONE);
            sk_detail_content.setPadding((int) (15 * DDScreenUtils.DENSITY), 0, (int) (15 * DDScreenUtils.DENSITY), (int) (0 * DDScreenUtils.DENSITY));

        } else {

            sk_detail_image_layout.setVisibility(View.VISIBLE);
            sk_detail_content.setPadding((int) (15 * DDScreenUtils.DENSITY), (int) (12 * DDScreenUtils.DENSITY), (int) (15 * DDScreenUtils.DENSITY), (int) (0 * DDScreenUtils.DENSITY));

            // The count shows the total number of images, but only the first image is loaded, at
            // screen width on both sides to fill the square frame. A null first entry passes an
            // empty URL.
            sk_detail_image_count.setText(String.valueOf(currentBean.getContentImg().size()));
            DDImage img = contentImg.get(0);
            DDImageLoader.loadImage(mContext, (img == null ? "" : img.getImageUrl(DDScreenUtils.WIDTH, DDScreenUtils.WIDTH)), sk_detail_image, DDFirstFadeInDisplay.getDefaultListener());
        }
    }

}
