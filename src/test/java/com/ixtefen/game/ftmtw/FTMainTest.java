/*
 * Exercises the host activity's startup and splash sequence under a simulated runtime. The steps
 * covered are the splash surface over the engine view, native library load order, launch-link
 * parsing and lifecycle forwarding to observers. They also cover video pause and resume, the logo
 * sequence and hand-off to the engine, and the permission dialogs. play registers a clip, sets up
 * the activity, fires surfaceCreated on the video surface and idles Start's scheduler. shown
 * returns the image view only when it was built from the given drawable, and player reads the
 * private videoPlayer field by reflection.
 */
package com.ixtefen.game.ftmtw;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.RuntimeEnvironment;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtefen.game.ftmtw.resources.R;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.unity3d.player.UnityPlayer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/**
 * Tests run in ascending name order. Rec.calls and Utility's flags are static and are not reset in
 * this class, so later tests see what earlier ones left.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FTMainTest {

    @Test
    public void startPutsSplashSurfaceOverEngineView() {
        Start.registerSplashClip(1000);
        FTMain main = Robolectric.buildActivity(FTMain.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The content view is expected to hold the engine view and, as the second child on top, a
        // full-height splash layout whose first child is the video surface.
        assertEquals(2, content.getChildCount());
        RelativeLayout splash = (RelativeLayout) content.getChildAt(1);
        assertTrue(splash.getChildAt(0) instanceof SurfaceView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
    }

    /**
     * Records which lifecycle callbacks arrive. The set is static because the observer is created
     * from its class name and cannot be reached directly, and repeated callbacks count once.
     */
    public static class Rec implements GCloudAppLifecycleObserver {
        static final Set<String> calls = new HashSet<>();
        public void onCreate(Activity a, Bundle b) { calls.add("create"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onRestart() { calls.add("restart"); }
        public void onNewIntent(Intent i) { calls.add("intent"); }
        public void onActivityResult(int c, int r, Intent d) { calls.add("result"); }
        public void onRequestPermissionsResult(int c, String[] p, int[] g) { calls.add("perm"); }
    }

    static ActivityController<FTMain> play(int clipMs, Intent intent) {
        Start.registerSplashClip(clipMs);
        ActivityController<FTMain> c = Robolectric.buildActivity(FTMain.class, intent).setup();
        // Calls surfaceCreated on the first callback registered with the fake holder, then idles
        // so any work it queued runs.
        surface(c.get(), true);
        Start.idle();
        return c;
    }

    static void surface(FTMain main, boolean created) {
        SurfaceView surface = Start.find(content(main), SurfaceView.class);
        SurfaceHolder.Callback callback = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        if (created) {
            callback.surfaceCreated(surface.getHolder());
        } else {
            callback.surfaceDestroyed(surface.getHolder());
        }
    }

    static ViewGroup content(FTMain main) {
        return main.findViewById(android.R.id.content);
    }

    static ImageView shown(FTMain main, int res) {
        ImageView v = Start.find(content(main), ImageView.class);
        // Returns null both when no image view exists and when the one shown came from another
        // drawable, so runUntil can poll it as a condition.
        return v != null && shadowOf(v.getDrawable()).getCreatedFromResId() == res ? v : null;
    }

    static MediaPlayer player(FTMain main) {
        return ReflectionHelpers.getField(main, "videoPlayer");
    }

    @Test
    public void classLoadGoesThroughPluginLoader() throws Exception {
        ClassLoader parent = FTMain.class.getClassLoader();
        String name = FTMain.class.getName();
        // Reads FTMain's class file bytes and defines them in a child loader that loads only that
        // name itself. Class.forName with initialize true then runs the static initializer again.
        byte[] code = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
        Class.forName(name, true, new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                return n.equals(name) ? defineClass(n, code, 0, code.length) : super.loadClass(n, resolve);
            }
        });
        List<String> libs = new ArrayList<>();
        // The third space-separated word of each log line under that tag is taken as a library
        // name; the expected list fixes the exact load order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCloud")) {
            libs.add(item.msg.split(" ")[2]);
        }
        assertEquals(Arrays.asList("TDataMaster", "GPM", "TGPALib", "tersafe", "gcloud", "MSDKCore",
                "MSDKUnityAdapter", "GVoice"), libs);
    }

    static FTMain link(String uri) {
        Start.registerSplashClip(1000);
        // A null uri builds the activity with a null intent. Only create runs, which is enough for
        // link parsing.
        Intent intent = uri == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(FTMain.class, intent).create().get();
    }

    @Test
    public void launchLinkFillsFields() {
        // The query keys fill the matching fields as raw strings; "true" and "no" are kept as
        // written.
        FTMain m = link("ftmtw://open?updateEnv=u&gameEnv=g&appVer=1.2&resVer=3&enableUpdate=true&enableTools=no");
        assertTrue(m.hasUrl);
        assertEquals(Arrays.asList("u", "g", "1.2", "3", "true", "no"), Arrays.asList(m.updateEnvironment,
                m.gameEnvironment, m.appVersion, m.resVersion, m.enableUpdate, m.enableTools));
        // A link with only gameEnv still sets hasUrl, and absent keys leave their fields null.
        m = link("ftmtw://open?gameEnv=g");
        assertTrue(m.hasUrl);
        assertNull(m.appVersion);
        assertFalse(link(null).hasUrl);
    }

    @Test
    public void lifecycleReachesObserversAndPauseKeepsClip() throws Exception {
        // The observer is registered by class name before the activity starts, so creation is
        // recorded too.
        GCloudAppLifecycle.Instance.addObserverByName(Rec.class.getName());
        Rec.calls.clear();
        ActivityController<FTMain> c = play(10000, null);
        FTMain main = c.get();
        assertSame(main, MSDKPlatform.getActivity());
        MediaPlayer player = player(main);
        // EMULATE makes calls in an invalid state behave as on a device instead of throwing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Start.idle();
        assertTrue(player.isPlaying());
        // Pausing the activity is expected to stop playback and keep the position, so the clip can
        // continue from there.
        c.pause();
        int pos = player.getCurrentPosition();
        Start.idle();
        assertFalse(player.isPlaying());
        assertEquals(pos, player.getCurrentPosition());
        c.stop();
        // The surface is destroyed around stop and recreated after restart; the position survives,
        // and playback resumes after idling.
        surface(main, false);
        c.restart().start().resume();
        surface(main, true);
        assertEquals(pos, player.getCurrentPosition());
        Start.idle();
        assertTrue(player.isPlaying());
        c.newIntent(new Intent());
        main.onActivityResult(1, Activity.RESULT_OK, null);
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        // A full cycle through to destroy, after the intent, activity result and permission calls,
        // leaves all ten names in the set.
        c.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(new HashSet<>(Arrays.asList("create", "start", "resume", "pause", "stop", "destroy",
                "restart", "intent", "result", "perm")), Rec.calls);
    }

    @Test
    public void splashClipLogosThenEngine() throws Exception {
        UnityPlayer.sentMessages.clear();
        FTMain main = play(100, null).get();
        // Waits up to 5000 for logo1; by then the video surface is expected to be gone.
        Start.runUntil(() -> shown(main, R.drawable.logo1) != null, 5000);
        ImageView logo1 = shown(main, R.drawable.logo1);
        assertNull(Start.find(content(main), SurfaceView.class));
        // The engine is expected to receive this message while logo1 fades in with an
        // AlphaAnimation.
        Start.runUntil(() -> UnityPlayer.sentMessages.contains("LoginRoot.SaveAndroidPlaySplashInfo(none)"), 5000);
        assertTrue(logo1.getAnimation() instanceof AlphaAnimation);
        Start.runUntil(() -> shown(main, R.drawable.logo2) != null, 5000);
        ImageView logo2 = shown(main, R.drawable.logo2);
        // logo2 is expected to be laid out 744 pixels wide.
        assertEquals(744, logo2.getLayoutParams().width);
        Start.runUntil(() -> logo2.getAnimation() != null, 5000);
        // A real 1.5 s sleep plus idle still leaves the splash layer in place, and isAbleToUnity
        // stays false.
        Thread.sleep(1500);
        Start.idle();
        assertEquals(2, content(main).getChildCount());
        assertFalse(Utility.isAbleToUnity);
        // Only after this flag is set do the content's children drop to one and isAbleToUnity
        // become true.
        Utility.isHaveFinishVedio = true;
        Start.runUntil(() -> content(main).getChildCount() == 1, 5000);
        assertTrue(Utility.isAbleToUnity);
    }

    @Test
    public void splashEndAsksForMissingPermissions() throws Exception {
        // Two permissions are granted up front, so the four in missing are the ones expected to be
        // requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MODIFY_AUDIO_SETTINGS, CAMERA);
        FTMain main = play(100, null).get();
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_title), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.permission_detail), shadowOf(dialog).getMessage());
        // The positive button is expected to request exactly the missing permissions, in this
        // order, with request code 100.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        String[] missing = {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE};
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(missing, request.requestedPermissions);

        // An empty results array is expected to change nothing, and the same dialog stays the
        // latest.
        main.onRequestPermissionsResult(100, missing, new int[0]);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        for (String p : missing) {
            // With the rationale flag set for each missing permission, results {0, -1, 0, -1} are
            // expected to show the permission_detail2 review dialog. Its positive button makes a
            // new request for the same four.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        main.onRequestPermissionsResult(100, missing, new int[] {0, -1, 0, -1});
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_detail2), shadowOf(review).getMessage());
        click(review, AlertDialog.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        assertArrayEquals(missing, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Denying CAMERA and RECORD_AUDIO is expected to show the settings dialog, whose positive
        // button opens this app's details screen.
        main.onRequestPermissionsResult(100, new String[] {CAMERA, RECORD_AUDIO}, new int[] {-1, -1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_setting), shadowOf(settings).getMessage());
        click(settings, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + main.getPackageName(), intent.getDataString());

        // new int[4] is all 0, PERMISSION_GRANTED, so no new dialog appears and the activity keeps
        // running until the review dialog's negative button finishes it.
        main.onRequestPermissionsResult(100, missing, new int[4]);
        assertSame(settings, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());
        click(review, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    static void click(AlertDialog dialog, int button) {
        // Idles after the click so the work the click queued runs before the next assertion.
        dialog.getButton(button).performClick();
        Start.idle();
    }

    @Test
    public void splashErrorShowsStaticImageThenLogos() throws Exception {
        FTMain main = play(1000, null).get();
        // t marks the playback error. The static image is expected first, and logo1 no sooner than
        // 2000 ms later.
        long t = System.currentTimeMillis();
        shadowOf(player(main)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Start.runUntil(() -> shown(main, R.drawable.staticvedio) != null, 1000);
        Start.runUntil(() -> shown(main, R.drawable.logo1) != null, 5000);
        assertTrue(System.currentTimeMillis() - t >= 2000);
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_title), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.permission_detail), shadowOf(dialog).getMessage());
        // After the error path, the same permission dialog appears, and its positive button
        // requests with code 100.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
