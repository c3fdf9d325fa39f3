/*
 * Feeds a fixed list of prebuilt page views to a ViewPager: instantiateItem attaches the view for
 * a position and returns the view itself as its key, destroyItem detaches it, and isViewFromObject
 * matches the two by equality. The list is held by reference, so the same views are reused
 * whenever a page comes back.
 */
package com.sytazo.plumberconnect.packages_menu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PackagesPagerAdapter extends PagerAdapter
{

    private List<View> pages;

    public PackagesPagerAdapter(List<View> pages)
    {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
