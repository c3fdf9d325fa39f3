// Stand-in for the support library's ViewPager: a ViewGroup that shows the adapter's current page,
// switches page on setCurrentItem (no swipe) and tells the page transformer and the listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private PageTransformer transformer;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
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

    /**
     * Unlike the support library, which clamps an out-of-range item, this ignores it, and
     * listeners never get onPageScrolled or onPageScrollStateChanged.
     */
    public void setCurrentItem(int item) {
        if (adapter != null && item >= 0 && item < adapter.getCount() && item != currentItem) {
            showPage(item);
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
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

    /**
     * reverseDrawingOrder is ignored here.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here; only the current page ever exists.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
