// Stand-in for com.gigamole:infinitecycleviewpager (not served by the registry): a horizontal pager
// of cards; here a plain ViewPager that keeps the neighbouring cards built.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(2);
    }
}
