/*
 * Watches Android adapter-backed views so that presenters registered against a view are tied to
 * that view's current adapter. The constructor stores the tracking context, its activity tracker
 * and the controller. It then installs ReflectionGuard hooks of two kinds: one public method that
 * takes the adapter type, looked up on five AdapterView classes and handled by AdapterHook, and a
 * set of ListView, GridView and Gallery methods handled by ViewMethodHook. Every method name comes
 * from the names table. registerListener keeps one presenter list per adapter in a weak map and
 * attaches an AdapterStage data-set observer the first time it sees an adapter.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdapterViewTracker {
    static final String TAG = AdapterViewTracker.class.getSimpleName();

    TrackingContext context;
    private LifecycleController controller;
    ActivityTracker2 scheduler;

    public AdapterViewTracker(TrackingContext context, LifecycleController controller) {
        this.context = context;
        this.scheduler = context.getActivityTracker();
        this.controller = controller;

        hookAdapterView(AbsListView.class, ListAdapter.class);
        hookAdapterView(ListView.class, ListAdapter.class);
        hookAdapterView(GridView.class, ListAdapter.class);
        hookAdapterView(AbsSpinner.class, SpinnerAdapter.class);
        hookAdapterView(AdapterViewAnimator.class, Adapter.class);

        installHooks();
    }


    /**
     * Keyed weakly by adapter, so an adapter that is no longer referenced elsewhere drops out
     * together with its presenter list. registerListener updates this map under the instance lock.
     */
    final Map<Adapter, List<Presenter>> listenersByAdapter = new WeakHashMap<>();

    /**
     * Runs only when ReflectionGuard reports support. All nine lookups share one try block, so the
     * first missing method records HOOK_FAILED, logs, and skips the hooks after it, while the
     * earlier ones stay installed. endHooks runs in finally whether or not a lookup failed.
     */
    private void installHooks() {
        if (ReflectionGuard.isSupported()) {
            try {
                ReflectionGuard.hook(ListView.class.getDeclaredMethod(names[0], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(ListView.class.getDeclaredMethod(names[6], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(ListView.class.getDeclaredMethod(names[8], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(ListView.class.getDeclaredMethod(names[4], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(GridView.class.getDeclaredMethod(names[1], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(GridView.class.getDeclaredMethod(names[9], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(GridView.class.getDeclaredMethod(names[7], int.class, int.class), new ViewMethodHook(this));
                ReflectionGuard.hook(Gallery.class.getDeclaredMethod(names[2]), new ViewMethodHook(this));
                ReflectionGuard.hook(Gallery.class.getDeclaredMethod(names[3]), new ViewMethodHook(this));
            } catch (NoSuchMethodException e) {
                controller.getConfig().record(EventType2.HOOK_FAILED, e);
                Logger.logErrorThrowable(TAG, names[5], e);
            } finally {
                ReflectionGuard.endHooks();
            }
        }
    }

    /**
     * Uses getMethod, so the target must be public (inherited methods count) and take exactly
     * adapterClass. A missing method is only logged here, whereas installHooks also records a
     * HOOK_FAILED event.
     */
    public <T extends Adapter> void hookAdapterView(Class<?extends AdapterView<T>> adapterViewClass, Class<T> adapterClass) {
        try {
            ReflectionGuard.hook(adapterViewClass.getMethod(names[10], adapterClass), new AdapterHook(this));
        } catch (NoSuchMethodException e) {
            Logger.logErrorThrowable(TAG, names[11], e);
        }
    }

    /**
     * Does nothing when the view has no adapter yet. The same presenter registered twice is added
     * twice, because the list is never checked for duplicates.
     */
    public synchronized void registerListener(AdapterView adapterView, Presenter listener) {
        Adapter adapter = adapterView.getAdapter();
        if (adapter == null) {
            return;
        }

        List<Presenter> listeners = listenersByAdapter.get(adapter);
        if (listeners == null) {
            listeners = new ArrayList<Presenter>();
            listenersByAdapter.put(adapter, listeners);
            // The observer is attached only when the list is first created, so this method gives
            // each adapter one AdapterStage however many presenters are added.
            adapter.registerDataSetObserver(new AdapterStage(this, adapter));
        }

        listeners.add(listener);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String value) {
        // Each char is XORed with one of five fixed keys, chosen by its index mod 5. The result is
        // interned, so equal outputs share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built during class initialization, before any constructor runs, so installHooks and
     * hookAdapterView can read it. Entries 5 and 11 serve as log messages; the rest name the
     * hooked methods.
     */
    private static final String[] names = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

}
