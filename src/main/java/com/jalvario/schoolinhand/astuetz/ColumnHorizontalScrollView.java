/*
 * Horizontal scroller that shows a left shade once it is scrolled away from the start, and a right
 * shade while the content extends past the right edge. setParam supplies the content row and the
 * two shade views, and the shades are recomputed after every layout and every scroll change.
 * Nothing is updated until setParam has been called.
 */
package com.jalvario.schoolinhand.astuetz;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 横向滑动的栏目条：栏目超出一屏时，左右两边的阴影提示那一边还有栏目
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View content;
    private ImageView leftShade;
    private ImageView rightShade;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** content 为放栏目的 LinearLayout，leftShade/rightShade 为两边的阴影 */
    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
                         ImageView rightShade, LinearLayout moreColumns, RelativeLayout column) {
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        showShades();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        showShades();
    }

    private void showShades() {
        // A non-null content means setParam has run and both shade views are set.
        if (content != null) {
            // Any scroll offset above 0 means there is content hidden on the left.
            leftShade.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
            // Example: width 300, scrollX 100 and content width 500 give 400 < 500, so the right
            // shade shows; at scrollX 200 the sum reaches 500 and it hides.
            rightShade.setVisibility(getScrollX() + getWidth() < content.getWidth() ? View.VISIBLE : View.GONE);
        }
    }
}
