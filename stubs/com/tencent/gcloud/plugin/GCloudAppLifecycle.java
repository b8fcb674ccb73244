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

    private synchronized List<GCloudAppLifecycleObserver> observers() {
        return new ArrayList<>(observers.values());
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onStart();
        }
    }

    public void onResume() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onResume();
        }
    }

    public void onPause() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onPause();
        }
    }

    public void onStop() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onStop();
        }
    }

    public void onDestroy() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onDestroy();
        }
    }

    public void onRestart() {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GCloudAppLifecycleObserver o : observers()) {
            o.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
