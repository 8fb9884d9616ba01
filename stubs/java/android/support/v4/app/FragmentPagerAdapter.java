// Stand-in for the support library's FragmentPagerAdapter: pages are framework fragments
// added to the pager through framework transactions.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final android.app.FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction;
    /**
     * Fragments passed to destroyItem in the open transaction. Their removal is added to the
     * transaction in finishUpdate, so that a page destroyed and shown again in the same update
     * keeps its fragment.
     */
    private final List<android.app.Fragment> pendingRemovals = new ArrayList<android.app.Fragment>();

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm.getFrameworkManager();
    }

    /** Returns the fragment for the given page. */
    public abstract Fragment getItem(int position);

    /** Names the page's fragment; the default is the position. */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            if (!pendingRemovals.remove(fragment)) {
                currentTransaction.attach(fragment);
            }
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The library detaches the fragment here and keeps it; this stub removes it in
        // finishUpdate, so that page later gets a new one from getItem.
        pendingRemovals.add((android.app.Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            for (android.app.Fragment fragment : pendingRemovals) {
                currentTransaction.remove(fragment);
            }
            pendingRemovals.clear();
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
