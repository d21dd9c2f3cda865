/*
 * Stand-in for the dashboard widget library's ScrollableDashboardLayout, which no package
 * registry serves: a vertical LinearLayout whose children are the dashboard items. The layout
 * that holds it scrolls.
 */
package com.andromo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollableDashboardLayout extends LinearLayout {

    public ScrollableDashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
