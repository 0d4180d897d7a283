/*
 * A TextView that keeps a Typeface style until refresh applies it to whatever typeface is current.
 */
package com.smart.mobile.lin.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The slide text. The style from settings is kept by setTextStyle and applied by refresh. */
public class libView extends TextView {

    private int textStyle;

    public libView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** style is a Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public void setTextStyle(int style) {
        textStyle = style;
    }

    /** Applies the kept style to the current typeface and redraws. */
    public void refresh() {
        // Derives the styled variant of the current typeface rather than loading a new one, so a
        // font set earlier is kept.
        setTypeface(getTypeface(), textStyle);
        invalidate();
    }
}
