/*
 * Drives the full app launch under Robolectric, from the splash clip through two logos to splash
 * removal, and prints each stage to standard output. The test plays the engine's part itself: it
 * fires the surface callbacks, waits for specific engine messages and sets the flag that says the
 * first scene is ready. runUntil and idle advance the main looper in 50 ms steps while real time
 * passes, so background work and posted tasks both make progress. find walks the content view tree
 * to detect which splash stage is on screen.
 */
package com.ixtefen.game.ftmtw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtefen.game.ftmtw.resources.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

/**
 * Starts the game as a device would: Robolectric is the device, and this class does the engine's
 * part (the engine says when its first scene is ready). Run: mvn -B test -Dtest=Start
 * [-Dstart.uri=ftmtw://open?gameEnv=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to the console so the app's own logs interleave with the
        // START lines.
        ShadowLog.stream = System.out;
        // Must run before the activity is built: the shadow media player only knows how to prepare
        // a data source that has registered media info.
        registerSplashClip(1000);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An optional start.uri system property turns the launch into an ACTION_VIEW deep link; an
        // empty or missing value keeps the plain ACTION_MAIN launch.
        String link = System.getProperty("start.uri");
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // setup() takes the activity through create, start and resume, so the splash views exist
        // once this returns.
        FTMain main = Robolectric.buildActivity(FTMain.class, intent).setup().get();
        View content = main.findViewById(android.R.id.content);
        SurfaceView surface = find((ViewGroup) content, SurfaceView.class);
        System.out.println("START: splash surface shown: " + (surface != null));
        // The fake surface holder never creates a surface on its own, so every callback the app
        // registered is told the surface exists; this is what lets the clip start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Any ImageView under the content view marks the end of the clip, which is registered with
        // a 1000 ms duration.
        runUntil(() -> find((ViewGroup) content, ImageView.class) != null, 10000);
        System.out.println("START: clip played, logo 1 shown");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("START: permission dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // Waits for the exact message string the app sends to the engine once splash info is
        // saved.
        runUntil(() -> UnityPlayer.sentMessages.contains("LoginRoot.SaveAndroidPlaySplashInfo(none)"), 10000);
        runUntil(() -> {
            ImageView logo = find((ViewGroup) content, ImageView.class);
            // The second logo is told apart from the first by having a drawable and a layout width
            // of exactly 744.
            return logo != null && logo.getDrawable() != null && logo.getLayoutParams().width == 744;
        }, 10000);
        System.out.println("START: logo 2 shown");
        // Real wall-clock time, followed by one 50 ms looper step, so timed work started for the
        // second logo can finish.
        Thread.sleep(2500);
        idle();
        System.out.println("START: engine's first scene ready");
        // Stands in for the engine reporting its first scene; the app removes the splash only
        // after this flag is set.
        Utility.isHaveFinishVedio = true;
        // Done when both splash views are gone and the content view holds exactly one child.
        runUntil(() -> find((ViewGroup) content, SurfaceView.class) == null && find((ViewGroup) content, ImageView.class) == null
                && ((ViewGroup) content).getChildCount() == 1, 10000);
        System.out.println("START: splash removed; isAbleToUnity = " + Utility.isAbleToUnity);
        System.out.println("START: engine messages: " + UnityPlayer.sentMessages);
        System.out.println("START: hasUrl = " + main.hasUrl + ", updateEnv = " + main.updateEnvironment + ", gameEnv = "
                + main.gameEnvironment + ", appVer = " + main.appVersion + ", resVer = " + main.resVersion
                + ", enableUpdate = " + main.enableUpdate + ", enableTools = " + main.enableTools);
    }

    /**
     * Builds an android.resource URI for the raw clip and registers it with the given duration and
     * a preparation delay of 0.
     */
    static void registerSplashClip(int durationMs) {
        Uri clip = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.tencent);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Advances the main looper's clock by 50 ms and runs every task that falls due within it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Checks the condition before the deadline, so a condition that turns true at the last moment
     * still passes. Each loop adds 50 ms of looper time and 50 ms of real sleep. Throws
     * AssertionError("timed out") once wall-clock time passes timeoutMs.
     */
    static void runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first, pre-order search over the children of group; group itself is never tested.
     * Returns the first view that is an instance of type, or null when no descendant matches.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
