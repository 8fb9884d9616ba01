/*
 * Gives pages a parallax effect while the pager scrolls: each listed child view found in a page is
 * shifted sideways against the scroll, by 30% of the page width scaled by the page's position.
 */
package com.quavator.advwikiwhere.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

class DetailPageTransformer implements ViewPager.PageTransformer
{
    final PageDetailActivity activity;
    private final int[] viewIds;

    DetailPageTransformer(PageDetailActivity activity, int[] viewIds)
    {
        this.activity = activity;
        this.viewIds = viewIds;
    }

    @Override
    public void transformPage(View view, float position)
    {
        if (viewIds == null)
        {
            return;
        }
        // A page one step to the right (position 1) that is 1000 px wide moves its views by -300
        // px; at position 0 they sit in place.
        float offset = -0.3f * view.getWidth();
        for (int id : viewIds)
            if (view.findViewById(id) != null)
                view.findViewById(id).setTranslationX(offset * position);
    }
}
