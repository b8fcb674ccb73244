// Stand-in for GCloud's app lifecycle (com.tencent.gcloud.plugin): creates the named observers and
// forwards the activity's lifecycle to them.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class GCloudAppLifecycle {
    private static final String TAG = "GCloud";

    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final Map<String, GCloudAppLifecycleObserver> observers = new LinkedHashMap<>();

    private GCloudAppLifecycle() {
    }

    public synchronized void addObserverByName(String className) {
        if (observers.containsKey(className)) {
            return;
        }
        try {
            Object observer = Class.forName(className).getDeclaredConstructor().newInstance();
            observers.put(className, (GCloudAppLifecycleObserver) observer);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "lifecycle observer " + className + " skipped: " + e);
        }
    }

    private void each(Consumer<GCloudAppLifecycleObserver> call) {
        List<GCloudAppLifecycleObserver> current;
        synchronized (this) {
            current = new ArrayList<>(observers.values());
        }
        for (GCloudAppLifecycleObserver o : current) {
            call.accept(o);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        each(o -> o.onCreate(activity, savedInstanceState));
    }

    public void onStart() {
        each(o -> o.onStart());
    }

    public void onResume() {
        each(o -> o.onResume());
    }

    public void onPause() {
        each(o -> o.onPause());
    }

    public void onStop() {
        each(o -> o.onStop());
    }

    public void onDestroy() {
        each(o -> o.onDestroy());
    }

    public void onRestart() {
        each(o -> o.onRestart());
    }

    public void onNewIntent(Intent intent) {
        each(o -> o.onNewIntent(intent));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(o -> o.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        each(o -> o.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
