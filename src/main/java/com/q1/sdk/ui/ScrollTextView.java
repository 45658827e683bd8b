package com.q1.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * News line of the entry page: horizontal mode scrolls the text as a marquee.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontal(boolean horizontal) {
        // A marquee needs a single line.
        setSingleLine(horizontal);
        if (horizontal) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end.
            setMarqueeRepeatLimit(-1);
        } else {
            // Without ellipsizing, the full text wraps over as many lines as it needs.
            setEllipsize(null);
        }
        // A marquee runs only while the view is selected or focused.
        setSelected(horizontal);
    }
}
