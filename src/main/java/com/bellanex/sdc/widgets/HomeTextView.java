/*
 * A TextView that takes up to three resource ids, from XML attributes or from setters, and uses
 * them on each measure pass to build its top compound image and its text. An image id sizes the
 * drawable to a square that fills the measured height left after one or two text lines. With both
 * title and subtitle ids, the text becomes HTML with the subtitle on a second, small grey line. A
 * title alone is set as plain text.
 */
package com.bellanex.sdc.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bellanex.sdc.R;

public class HomeTextView extends TextView {

    private int belowTitle;
    private int aboveImage;
    private int belowSubTitle;

    public HomeTextView(Context context) {
        super(context);

        init(context, null);
    }

    public HomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // attrs is null from the one-argument constructor, so every attribute is absent and all
        // three ids stay 0, which the rest of the class treats as unset.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HomeTextView);

        // Indices into R.styleable.HomeTextView: 0 belowTitle, 1 belowSubTitle, 2 aboveImage
        if (a.hasValue(R.styleable.HomeTextView_belowTitle)) {
            belowTitle = a
                    .getResourceId(R.styleable.HomeTextView_belowTitle, 0);
        }
        if (a.hasValue(R.styleable.HomeTextView_belowSubTitle)) {
            belowSubTitle = a.getResourceId(
                    R.styleable.HomeTextView_belowSubTitle, 0);
        }
        if (a.hasValue(R.styleable.HomeTextView_aboveImage)) {
            aboveImage = a.getResourceId(R.styleable.HomeTextView_aboveImage,
                    0);
        }

        a.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aboveImage != 0) {
            int measuredHeight = getMeasuredHeight();
            int lineHeight = getLineHeight();
            // One line is reserved for the title, or two when a subtitle follows. Example: height
            // 300 and line height 40 with a subtitle gives 300 - 80 = 220.
            int cubeWidth = measuredHeight
                    - (belowSubTitle == 0 ? 1 * lineHeight : 2 * lineHeight);
            Drawable d = getResources().getDrawable(aboveImage);
            // With padding 20 and cubeWidth 220, the bounds are (0, 10, 200, 210): a 200-pixel
            // square moved down by half the padding.
            d.setBounds(0, getCompoundDrawablePadding() / 2, cubeWidth
                    - getCompoundDrawablePadding(), cubeWidth
                    - getCompoundDrawablePadding() / 2);
            setCompoundDrawables(null, d, null, null);
        }

        // This runs on every measure, so the text is rebuilt each pass from the current ids.
        if (belowTitle != 0 && belowSubTitle != 0) {
            final Resources resources = getResources();
            String html = resources.getString(belowTitle);
            html += String
                    .format("<br><small><font color=#888888 >%1$s</font></small>",
                            resources.getString(belowSubTitle));
            setText(Html.fromHtml(html));
        } else if (belowTitle != 0) {
            setText(belowTitle);
        }
    }

    /**
     * The setters only store the id and request no layout, so a change shows on the next measure
     * pass.
     */
    public void setBelowTitle(int belowTitle) {
        this.belowTitle = belowTitle;
    }

    public void setAboveImage(int aboveImage) {
        this.aboveImage = aboveImage;
    }

    public void setBelowSubTitle(int belowSubTitle) {
        this.belowSubTitle = belowSubTitle;
    }
}
