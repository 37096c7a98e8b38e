/*
 * Builds one SpannableString from an optional section label and the content, joined by a space,
 * and attaches styling and tap spans to each part. Callers read the result through getSpannable.
 * The tap spans need a movement method that delivers ClickableSpan clicks, such as
 * MyLinkMovementMethod.
 */
package com.alsavo.app.mc4.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

/**
 * A post's text "section content": a tap on the coloured section label calls operationListener,
 * a tap on the content calls itemOnClick, each with the tapped TextView.
 */
public class ItemSpannableString {

    private final SpannableString spannable;

    public ItemSpannableString(String sectionName, String content, int bgColor, final int textColor,
            float relativeSize, final View.OnClickListener operationListener, final View.OnClickListener itemOnClick) {
        // A null or empty section name means no label: the text is the content alone and the
        // content span starts at 0.
        boolean hasLabel = sectionName != null && !sectionName.isEmpty();
        // Example: label "Help" (4 chars) gives "Help content", with the label spans over 0..4,
        // the space at 4 and the content span from 5.
        int start = hasLabel ? sectionName.length() + 1 : 0;
        spannable = new SpannableString(hasLabel ? sectionName + " " + content : content);
        if (hasLabel) {
            int end = sectionName.length();
            spannable.setSpan(new BackgroundColorSpan(bgColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(relativeSize), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    operationListener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Uses textColor instead of the link colour and drops the underline that
                    // ClickableSpan draws by default.
                    ds.setColor(textColor);
                    ds.setUnderlineText(false);
                }
            }, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Runs to the end of the whole string; the space between label and content belongs to
        // neither span.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                itemOnClick.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getSpannable() {
        return spannable;
    }
}
