// Stand-in for the support library's FragmentManager: wraps the framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager frameworkManager;

    FragmentManager(android.app.FragmentManager frameworkManager) {
        this.frameworkManager = frameworkManager;
    }

    /** The wrapped framework manager (for FragmentPagerAdapter). */
    android.app.FragmentManager getFrameworkManager() {
        return frameworkManager;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) frameworkManager.findFragmentById(id);
    }
}
