/*
 * Works out how many pixels of top and bottom padding a screen cutout needs, storing them in the
 * static fields topPadding and bottomPadding that every method shares. Setup first asks the
 * platform cutout API on API 28 and later, and stops there whenever root insets are available.
 * Otherwise it runs device probes in a fixed order. Each probe returns at once if either padding
 * is already nonzero, so the first probe that finds a value wins. The last fallback matches
 * Build.MODEL against model names read from the asset screen.txt.
 */
package com.ixtefen.game.ftmtw.screenadapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ScreenAdapterUtility {
    /**
     * Values in pixels; zero means nothing found yet, which is the test each probe makes before
     * running.
     */
    public static int topPadding = 0;
    public static int bottomPadding = 0;

    /**
     * Cache of screen.txt lines, filled by ReadList and kept for later calls.
     */
    public static ArrayList<String> ModelList = new ArrayList<String>();
    public static final int VIVO_FILLET=0x00000008;
    /**
     * Passed as the int argument to FtFeature.isFeatureSupport in CheckVivo.
     */
    public static final int VIVO_NOTCH = 0x00000020;

    public static void Setup(Activity activity) {
        // CheckPie returns true even when there is no cutout, so the probes are skipped and the
        // paddings keep their current values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CheckPie(activity)) return;

        // The order matters: a nonzero result from an earlier probe makes every later probe return
        // without doing anything.
        CheckHuawei(activity);
        CheckOppo(activity);
        CheckVivo(activity);
        CheckXiaomi(activity);
        CheckMeizu(activity);
        CheckList(activity);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static boolean CheckPie(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            DisplayCutout displayCutout = insets.getDisplayCutout();
            // No cutout on this display
            if (displayCutout == null) return true;
            //Use left and right for android pie inverted horizontal:
            topPadding = displayCutout.getSafeInsetTop();
            // If the top inset is zero, the left one is used; for example top 0 and left 80 gives
            // topPadding 80.
            if (topPadding == 0) topPadding = displayCutout.getSafeInsetLeft();

            bottomPadding = displayCutout.getSafeInsetBottom();
            if (bottomPadding == 0) bottomPadding = displayCutout.getSafeInsetRight();
            return true;
        }

        Log.w("ScreenAdapter", "CheckPie:insets=null ");
        // Returning false lets Setup fall through to the device probes.
        return false;
    }

    public static void CheckHuawei(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Huawei");
        try {
            ClassLoader cl = context.getClassLoader();
            // Any failure here, such as the class not existing on the device, is swallowed and
            // leaves topPadding at zero.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
            Method hasNotch = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            boolean hasNotchInScreen = (Boolean) hasNotch.invoke(HwNotchSizeUtil);

            if (hasNotchInScreen) {
                int[] ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
                // Only the second element of the returned array is used.
                topPadding = ret[1];
            }

        } catch (Exception e) {
        }
    }

    public static void CheckOppo(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Oppo");
        boolean exist = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        // A fixed 80 pixels, since this check yields no size.
        if (exist) topPadding = 80;
    }

    public static void CheckVivo(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Vivo");
        boolean exist = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method methodBool = ftFeature.getMethod("isFeatureSupport", int.class);

            // Calls a static method through reflection; on any exception exist stays false.
            exist =(Boolean)methodBool.invoke(ftFeature,VIVO_NOTCH);

        } catch (Exception e) {
        }
        if (exist) topPadding = 80;
    }

    public static void CheckXiaomi(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Xiaomi");
        int result = 0;
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // The property defaults to 0, and only the value 1 triggers the size lookup, which may
            // itself return 0.
            result = (Integer) get.invoke(c, "ro.miui.notch", 0);

            if (result == 1) {
                topPadding = getMIUINotchSize(context);
            }
        } catch (Exception e) {
        }
    }

    public static void CheckMeizu(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        // Only logs and sets nothing, so CheckList still runs when no value has been found.
        Log.d("ScreenAdapter", "Uses Meizu");
    }

    public static void CheckList(Context context) {
        if (topPadding != 0 || bottomPadding != 0) return;

        ReadList(context);
        Log.d("ScreenAdapter", "Model Name: " + Build.MODEL);
        for (String Model : ModelList) {
            // Exact match that ignores case; the first match wins, using the status bar height or
            // 90 pixels if that is 0.
            if (Model.equalsIgnoreCase(Build.MODEL)) {
                topPadding = getStatusBarHeight(context);
                if (topPadding == 0) topPadding = 90;
                Log.d("ScreenAdapter", "Uses List " + Build.MODEL);
                break;
            }
        }
    }

    public static void ReadList(Context context) {
        // If the file is empty or fails to load, the list stays empty and is read again on the
        // next call.
        if (ModelList.size() > 0) return;

        BufferedReader reader = null;
        try {
            final InputStream assets1 = context.getAssets().open("screen.txt");
            reader = new BufferedReader(new InputStreamReader(assets1, "UTF-8"));

            String textLine;
            while ((textLine = reader.readLine()) != null) {
                ModelList.add(textLine);
            }
        } catch (IOException ioe) {
            // A missing asset ends up here, leaving whatever lines were read so far.
            Log.d("ScreenAdapter", "Exception... " + ioe.getMessage() + ", " + ioe.getStackTrace());
        } finally {
            //close input stream
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe2) {
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    public static int getMIUINotchSize(Context context) {
        // Same lookup as getStatusBarHeight, using the notch_height dimension.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0)
            return context.getResources().getDimensionPixelSize(resourceId);
        else return 0;
    }
}
