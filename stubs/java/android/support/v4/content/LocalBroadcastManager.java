// Stand-in for the support library's LocalBroadcastManager: in-process broadcasts
// delivered on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {

    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler;
    /** Receiver -> the filters it was registered with. */
    private final Map<BroadcastReceiver, List<IntentFilter>> registrations =
            new HashMap<BroadcastReceiver, List<IntentFilter>>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Returns the single instance for the application context. */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            Context app = context.getApplicationContext();
            if (app == null) {
                app = context;
            }
            if (instance == null || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            List<IntentFilter> filters = registrations.get(receiver);
            if (filters == null) {
                filters = new ArrayList<IntentFilter>(1);
                registrations.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    /** Removes every registration of the receiver; does nothing if it has none. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.remove(receiver);
        }
    }

    /**
     * Posts the intent to every registered receiver whose filter matches it.
     * Returns false if no receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        synchronized (registrations) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : registrations.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    int match = filter.match(intent.getAction(), type, intent.getScheme(),
                            intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                    if (match >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    boolean stillRegistered;
                    synchronized (registrations) {
                        stillRegistered = registrations.containsKey(receiver);
                    }
                    if (stillRegistered) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
