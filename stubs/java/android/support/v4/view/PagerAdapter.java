// Stand-in for the support library's PagerAdapter: supplies the pages of a ViewPager.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    /** Returns the number of pages. */
    public abstract int getCount();

    /** Creates the page for the given position; returns the object that stands for it. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Removes the page for the given position. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** True if the view belongs to the page object returned by instantiateItem. */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * After a data change: POSITION_UNCHANGED keeps the shown page as it is, POSITION_NONE has it
     * built again.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Called before pages are changed. */
    public void startUpdate(ViewGroup container) {
    }

    /** Called after pages are changed. */
    public void finishUpdate(ViewGroup container) {
    }

    /** Tells the registered observers that the data changed. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
