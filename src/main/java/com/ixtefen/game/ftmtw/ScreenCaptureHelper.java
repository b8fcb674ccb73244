/*
 * Watches the device's external image collection and, on each change, looks up the most recently
 * added image path. If that path contains "screenshot" in any letter case and a listener is set,
 * the path is passed to the listener. Callers get an instance from newInstance, set the listener,
 * then call addListener to register the observer. The listener is read at every change, so it may
 * be set or replaced after registration.
 */
package com.ixtefen.game.ftmtw;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the media store and reports new screenshots to its listener.
 */
public class ScreenCaptureHelper {
    private static final String TAG = "ScreenShotRoot";

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    private final Context mContext;
    private OnScreenShotListener mListener;

    private ScreenCaptureHelper(Context context) {
        mContext = context;
    }

    public static ScreenCaptureHelper newInstance(Context context) {
        return new ScreenCaptureHelper(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void addListener() {
        // Binding the observer to a Handler on the main looper makes onChange, and so the query
        // and the listener call, run on the main thread.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                handleChange();
            }
        };
        // notifyForDescendants is true, so a change to a single image URI under the collection
        // also triggers the observer, not only a change to the collection URI itself.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private void handleChange() {
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested and rows are sorted newest first by DATE_ADDED, so
            // the first row is the latest image; screenshots are not filtered in the query but by
            // the path check after it.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "query screenshot failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // "/sdcard/Pictures/Screenshots/Screenshot_1.png" lowercases to a string containing
        // "screenshot" and is reported; "/sdcard/DCIM/Camera/IMG_1.jpg" is not. Locale.ROOT keeps
        // the lowercasing the same whatever the device language.
        if (path != null && path.toLowerCase(Locale.ROOT).contains("screenshot") && mListener != null) {
            mListener.onShot(path);
        }
    }
}
