/*
 * Animates ViewPager pages by scaling, shifting and fading each one according to its offset from
 * the centre. position is 0 for the centred page and -1 or 1 for a page one full width to either
 * side. Pages beyond that range are only dimmed to MIN_ALPHA.
 */
package com.sytazo.plumberconnect.packages_menu;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer
{



    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;


    @Override
    public void transformPage(View view, float position
    )
    {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if(position < -1)
            view.setAlpha(MIN_ALPHA);
        else if(position <= 1)
        {

            // Example: position 0.1 gives a scale of 0.9, and from 0.15 outward the scale holds at
            // MIN_SCALE, 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1-scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1-scaleFactor) / 2;
            if(position < 0)
            {
                // Pulls the shrunken page back toward the centre: a 400 x 600 page at scale 0.85
                // has horizontalMargin 30 and verticalMargin 45, which gives a 7.5 px shift,
                // rightward for the left page and leftward for the right one.
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            }
            else
            {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            // Worked alpha: at scale 0.9 it is 0.8 + 0.05 / 0.15 * 0.2, about 0.867, and at scale
            // 1 it is fully opaque.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Visible pages fade between 0.8 and 1.0 as they scale
            view.setAlpha(0.8f + (scaleFactor - MIN_SCALE)/(1 - MIN_SCALE) * (1 - 0.8f));
        }
        else
        {
            view.setAlpha(MIN_ALPHA);
        }
    }
}
