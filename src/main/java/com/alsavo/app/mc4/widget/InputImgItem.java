package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.utils.DDBitmapUtils;

/**
 * Square thumbnail of a picked image file (data is its path) in the publish image grid.
 */
public class InputImgItem extends ViewHolder {

    @InjectByName
    private ImageView input_img;

    public InputImgItem(Context context) {
        super(context);
        holder = DDUIApplication.getView(R.layout.seekhelp4_input_img_item);
        Injection.init2(this, holder);
        // five cells with four 10dp gaps across the screen width less 20dp, as the grid is sized
        int size = (DDScreenUtils.WIDTH - DDScreenUtils.toDip(60)) / 5;
        holder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
    }

    @Override
    public void setData(int position, Object data) {
        // data must be a path String; any other type throws ClassCastException here.
        String path = (String) data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, with no pixels, so a sample size can be chosen
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes at a fraction of full size, aimed at about 120x120, so large photos do not fill
        // memory in the grid.
        options.inSampleSize = DDBitmapUtils.calculateInSampleSize(options, 120, 120);
        // Must be reset, or the second decode would again return bounds only and no bitmap.
        options.inJustDecodeBounds = false;
        input_img.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
