// Stand-in for the support library's ViewPager: a ViewGroup that shows the adapter's current page,
// switches page on setCurrentItem (no swipe) and tells the page transformer and the listener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private PageTransformer transformer;
    private OnPageChangeListener listener;
    private int currentItem;
    private Object currentPage;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentPage = null;
        removeAllViews();
        showPage(0);
    }

    public void setCurrentItem(int item) {
        if (adapter != null && item >= 0 && item < adapter.getCount() && item != currentItem) {
            showPage(item);
            if (listener != null) {
                listener.a(item);
            }
        }
    }

    private void showPage(int item) {
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentItem = item;
        currentPage = adapter.getCount() > item ? adapter.instantiateItem(this, item) : null;
        if (transformer != null && currentPage instanceof View) {
            transformer.transformPage((View) currentPage, 0f);
        }
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
    }

    /** Adds the page change listener. */
    public void a(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setOffscreenPageLimit(int limit) {
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** A new page was selected. */
        void a(int position);

        /** The scroll state changed. */
        void b(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
