/*
 * List row for one section, showing its name, a highlight background only while the section is
 * marked chosen, and its avatar image. The constructor inflates the row layout and binds the
 * annotated fields by name, so setData can run only after construction. setData expects a
 * SeekhelpSectionBean.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.SeekhelpSectionBean;
import com.alsavo.image.DDImageConfig;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.view.RoundedImageView;

public class InputMenuSectionItem extends ViewHolder {

    public InputMenuSectionItem(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp4_input_menu_section_item);
        Injection.init2(this, holder);
    }

    @InjectByName
    private TextView menu_section_name;
    @InjectByName
    private TextView menu_section_header_bg;
    @InjectByName
    private RoundedImageView menu_section_header;

    @Override
    public void setData(int position, Object data) {
        // Any other data type throws ClassCastException here.
        SeekhelpSectionBean bean = (SeekhelpSectionBean) data;
        menu_section_name.setText(bean.name);
        if (bean.isChoose) {
            menu_section_header_bg.setVisibility(View.VISIBLE);
        } else {
            menu_section_header_bg.setVisibility(View.GONE);
        }
        DDImage avatar = bean.avatar;
        // A missing avatar sends an empty URL, and the logo drawable fills both image-config
        // slots.
        DDImageLoader.loadImage(mContext, (avatar == null ? "" : avatar.getImageUrl(80)), menu_section_header, new DDImageConfig(R.drawable.seekhelp_default_logo, R.drawable.seekhelp_default_logo), null);
    }

}
