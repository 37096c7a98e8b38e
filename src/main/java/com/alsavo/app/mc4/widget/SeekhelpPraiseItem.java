/*
 * Small row showing the avatar of one member who praised a post; tapping the row opens that
 * member's home page. The constructor inflates the layout and binds the avatar view by name. Its
 * click handler reads jointBean, so setData must run before the row is tapped.
 */
package com.alsavo.app.mc4.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.SeekhelpJointBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.helper.SeekhelpHelper;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundedImageView;

public class SeekhelpPraiseItem extends ViewHolder {
    public SeekhelpPraiseItem(Context context) {
        mContext = context;
        holder = DDUIApplication.getView(R.layout.seekhelp4_praise_item);
        Injection.init(this, holder);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the context passed to the constructor to be an Activity.
                SeekhelpHelper.goToHomePage((Activity) mContext, jointBean.memberId);
            }
        });
    }

    @InjectByName
    private RoundedImageView praise_header;

    private SeekhelpJointBean jointBean;

    @Override
    public void setData(int position, Object data) {
        jointBean = (SeekhelpJointBean) data;
        DDImage avatar = jointBean.memberAvatar;
        // The avatar is requested at size 50, smaller than the 80 used in the comment rows. A
        // missing avatar passes an empty URL.
        DDImageLoader.loadImage(mContext, (avatar == null ? "" : avatar.getImageUrl(50)), praise_header, new DDImageConfig(R.drawable.seekhelp_default_portrait, R.drawable.seekhelp_default_portrait), null);
    }
}
