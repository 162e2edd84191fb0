package com.wt.weiutils.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open activities, so that one screen can close others. Nothing tells it when an activity is
 * destroyed, so it holds them weakly and skips the ones that are gone or already finishing.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        prune();
        activities.add(new WeakReference<>(activity));
    }

    /** Finishes every open instance of the given class. */
    public void finishActivity(Class<?> cls) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a != null && a.getClass() == cls) {
                it.remove();
                a.finish();
            }
        }
        prune();
    }

    public void finishAllActivity() {
        List<WeakReference<Activity>> all = new ArrayList<>(activities);
        activities.clear();
        for (WeakReference<Activity> ref : all) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    private void prune() {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
