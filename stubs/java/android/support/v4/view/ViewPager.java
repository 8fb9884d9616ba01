// Stand-in for the support library's ViewPager: a FrameLayout that shows one adapter page
// at a time and moves between pages on a horizontal fling.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Called for the shown page (with position 0). */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int currentItem;
    /** The object returned by instantiateItem for the shown page, or null. */
    private Object shownObject;
    private int shownPosition = -1;
    private PageTransformer pageTransformer;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItemInternal(currentItem, shownObject != null
                    && adapter.getItemPosition(shownObject) == PagerAdapter.POSITION_NONE);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    setCurrentItem(currentItem + 1);
                } else {
                    setCurrentItem(currentItem - 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            if (shownObject != null) {
                this.adapter.startUpdate(this);
                this.adapter.destroyItem(this, shownPosition, shownObject);
                this.adapter.finishUpdate(this);
            }
        }
        shownObject = null;
        shownPosition = -1;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            setCurrentItemInternal(currentItem, true);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, false);
    }

    /** Same as {@link #setCurrentItem(int)}; the stand-in never animates. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.pageTransformer = transformer;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clamps the index and shows that page. The page is (re)built when the index changed or
     * when {@code always} is set; listeners are told only when the index changed.
     */
    private void setCurrentItemInternal(int item, boolean always) {
        if (adapter == null) {
            currentItem = Math.max(item, 0);
            return;
        }
        int count = adapter.getCount();
        int clamped = count == 0 ? 0 : Math.max(0, Math.min(item, count - 1));
        boolean changed = clamped != currentItem;
        currentItem = clamped;
        if (changed || always || shownObject == null) {
            showPage(count == 0 ? -1 : clamped);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
                listener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
                listener.onPageScrolled(clamped, 0f, 0);
                listener.onPageSelected(clamped);
                listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    }

    /** Replaces the shown page with the given one (-1: no page). */
    private void showPage(int position) {
        adapter.startUpdate(this);
        if (shownObject != null) {
            adapter.destroyItem(this, shownPosition, shownObject);
            shownObject = null;
            shownPosition = -1;
        }
        if (position >= 0) {
            shownObject = adapter.instantiateItem(this, position);
            shownPosition = position;
        }
        adapter.finishUpdate(this);
        if (shownObject != null && pageTransformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (adapter.isViewFromObject(child, shownObject)) {
                    pageTransformer.transformPage(child, 0f);
                    break;
                }
            }
        }
    }
}
