/*
 * Plain TextView subclass with the two standard constructors, usable from code and from layout
 * XML; it adds no behaviour.
 */
package com.alsavo.app.mc4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The reply text of a comment row.
 */
public class ExpandableTextView extends TextView {

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
