package com.ixtefen.game.ftmtw;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SettingsAndroidImpl {
    public static Activity mainActivity;

    /**
     * Must run on the UI thread. True dims the screen to save power, false gives brightness back
     * to the system.
     */
    public static void SetBrightness(boolean isEnable) {
        if (mainActivity == null) return;
        Window window = mainActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = isEnable ? 0.2f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }
}
