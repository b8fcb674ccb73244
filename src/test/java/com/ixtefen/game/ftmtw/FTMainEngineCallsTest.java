/*
 * Checks the host activity's entry points that the engine calls, under a simulated Android
 * runtime, by asserting results against faked system services. Before each test, reset() zeroes
 * static screen padding and the model list and clears the engine's recorded messages, because they
 * are static and would carry over between tests. Each test starts the activity through start(),
 * which registers a splash clip, builds the activity and then puts the system permission
 * controller on top of the running tasks. Asset tests also write a fake expansion zip to show when
 * the expansion file is preferred over the APK's own assets.
 */
package com.ixtefen.game.ftmtw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixtefen.game.ftmtw.screenadapter.ScreenAdapterUtility;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FTMainEngineCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Destination root for asset copies, the app's private files directory, set again before each
     * test.
     */
    private File dest;

    @Before
    public void reset() {
        ScreenAdapterUtility.topPadding = 0;
        ScreenAdapterUtility.bottomPadding = 0;
        ScreenAdapterUtility.ModelList.clear();
        // Cleared so each test's assertion on sentMessages sees only the messages that test
        // caused.
        UnityPlayer.sentMessages.clear();
        // Adds an external storage directory named "sdcard" to the simulated environment.
        ShadowEnvironment.addExternalDir("sdcard");
        dest = app.getFilesDir();
    }

    private FTMain start() {
        Start.registerSplashClip(1000);
        FTMain main = Robolectric.buildActivity(FTMain.class).setup().get();
        // Installed after setup, so code that inspects running tasks afterwards finds the
        // permission controller as the top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.permissioncontroller", "GrantPermissionsActivity");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        return main;
    }

    private static void insets(FTMain main, int l, int t, int r, int b) {
        // Only the safe insets are given; the bounding rects are null. Dispatching on the decor
        // view reaches any insets listener set on it.
        DisplayCutout cutout = new DisplayCutout(Insets.of(l, t, r, b), null, null, null, null);
        main.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
    }

    @Test
    public void cutOutInsetsSetPadding() {
        FTMain main = start();
        // Top and bottom cutouts are expected to map straight to top and bottom padding: 60 and
        // 30.
        insets(main, 0, 60, 0, 30);
        assertEquals(60, ScreenAdapterUtility.topPadding);
        assertEquals(30, ScreenAdapterUtility.bottomPadding);
        // With only left and right insets, left 80 is expected to become top padding and right 20
        // bottom padding.
        insets(main, 80, 0, 20, 0);
        assertEquals(80, ScreenAdapterUtility.topPadding);
        assertEquals(20, ScreenAdapterUtility.bottomPadding);
    }

    @Test
    public void setupUsesInsetsElseVendorsThenModelList() {
        // The model is set before start so that setup already sees it. With no cutout insets, the
        // first start is expected to use the status bar height as top padding, which must be
        // positive.
        ShadowBuild.setModel("vivo X21");
        FTMain main = start();
        assertEquals(ScreenAdapterUtility.getStatusBarHeight(main), ScreenAdapterUtility.topPadding);
        assertTrue(ScreenAdapterUtility.topPadding > 0);
        ScreenAdapterUtility.topPadding = 0;
        // With the vendor screen-shape feature flag enabled, a second start is expected to give a
        // fixed top padding of 80.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        start();
        assertEquals(80, ScreenAdapterUtility.topPadding);
        ScreenAdapterUtility.topPadding = 0;
        // The model list was emptied in reset(), and a direct Setup call on the first activity is
        // expected to leave top padding at 0.
        ScreenAdapterUtility.Setup(main);
        assertEquals(0, ScreenAdapterUtility.topPadding);
    }

    @Test
    public void screenshotReachesEngine() {
        start();
        // The path is kept in a one-element array because the anonymous provider can only capture
        // effectively final locals, yet must see the path change later.
        String[] path = {"/sdcard/Pictures/Screenshots/Screenshot_1.png"};
        // A fake provider under the "media" authority answers every query with one DATA row
        // holding the current path, so the test controls which image counts as newest.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{path[0]});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Observers post to the main looper, so it is idled after each notification to handle that
        // change before the path is swapped.
        shadowOf(Looper.getMainLooper()).idle();
        // A camera photo path lacks "screenshot", so the second change must not reach the engine,
        // and exactly one message is expected.
        path[0] = "/sdcard/DCIM/Camera/IMG_1.jpg";
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Messages are recorded as object.method(argument); here the argument is the screenshot
        // path.
        assertEquals(Arrays.asList("ScreenShotRoot.ScreenShotSuccess(/sdcard/Pictures/Screenshots/Screenshot_1.png)"),
                UnityPlayer.sentMessages);
    }

    @Test
    public void setBrightnessDimsAndRestores() {
        FTMain main = start();
        main.SetBrightness(true);
        // 0.2 is the dim level. A zero delta requires the exact float, as does
        // BRIGHTNESS_OVERRIDE_NONE after restoring.
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0f);
        main.SetBrightness(false);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void wifiStrength() {
        FTMain main = start();
        // With no wifi connection info set, the strength is expected to be -200.
        assertEquals(-200, main.ObtainWifistrength());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        // Connection info with a BSSID and an RSSI of -50 is expected to give level 4.
        shadowOf(info).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals(4, main.ObtainWifistrength());
    }

    @Test
    public void keepScreenOnAndNotificationSetting() {
        FTMain main = start();
        main.KeepScreenOn();
        // Tests the keep-screen-on bit in the window flags, not equality, since other flags may be
        // set.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(main.IsNotificationEnabled());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertTrue(main.IsNotificationEnabled());
    }

    /**
     * Registers an activity for the package with a MAIN/LAUNCHER filter, so a launcher lookup for
     * that package resolves.
     */
    private void install(String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void openAppSettingPrefersVendorApps() throws Exception {
        FTMain main = start();
        // With no vendor security app installed, the fallback is the system app-details screen for
        // this package, addressed as "package:" plus the package name.
        main.OpenAppSetting();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.ixtefen.game.ftmtw", intent.getDataString());
        // Once the first vendor security app is installed it becomes the target. When a second one
        // is also installed, the test expects the second to be chosen.
        install("com.oppo.safe");
        main.OpenAppSetting();
        assertEquals("com.oppo.safe", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        install("com.iqoo.secure");
        main.OpenAppSetting();
        assertEquals("com.iqoo.secure", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void installPermission() {
        FTMain main = start();
        // The granted manifest permission alone is expected to give 1; also allowing package
        // installs gives 2.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        assertEquals(1, main.CheckSelfInstallPermission());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(2, main.CheckSelfInstallPermission());
    }

    @Test
    public void copyFilesFassetsCopiesApkAssets() throws Exception {
        FTMain main = start();
        // A directory asset is copied file by file under dest/images. The copied names are sorted
        // before comparing with the APK's asset listing.
        main.copyFilesFassets("images", dest + "/images");
        String[] copied = new File(dest, "images").list();
        Arrays.sort(copied);
        assertArrayEquals(main.getAssets().list("images"), copied);
        // A single file is still copied when the destination path has a doubled slash. The copied
        // text is expected to contain the model name.
        main.copyFilesFassets("screen.txt", dest + "//screen.txt");
        assertTrue(new String(Files.readAllBytes(new File(dest, "screen.txt").toPath())).contains("vivo X21"));
        // When the destination is an existing directory, nothing is expected to be written: the
        // folder stays an empty directory.
        File folder = new File(dest, "folder");
        folder.mkdir();
        main.copyFilesFassets("screen.txt", folder.getPath());
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);
    }

    /**
     * Writes a zip named in the main expansion file pattern, main.<version>.<package>.obb, into
     * the OBB dir. It holds two entries under assets/data and one at assets/screen.txt, and each
     * entry's content is its own name, so reads show which entry was used.
     */
    private void writeObb(FTMain main) throws Exception {
        File obb = new File(main.getObbDir(), "main.1.com.ixtefen.game.ftmtw.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : new String[]{"assets/data/a.bin", "assets/data/b.bin", "assets/screen.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
    }

    @Test
    public void copyFilesFassetsExtractsFromExpansionFile() throws Exception {
        FTMain main = start();
        writeObb(main);
        // The expansion file's assets/screen.txt is expected to win over the APK's screen.txt, and
        // the missing "sub" directory is created for it.
        main.copyFilesFassets("screen.txt", dest + "/sub/screen.txt");
        assertEquals("assets/screen.txt", new String(Files.readAllBytes(new File(dest, "sub/screen.txt").toPath())));
    }

    @Test
    public void getStreamPathsFromAssetsElseExpansionFile() throws Exception {
        FTMain main = start();
        // Without an expansion file, the listing comes from the APK's assets as bare names. With
        // one, "data" is listed from the zip as paths with only the "assets/" prefix removed.
        assertArrayEquals(main.getAssets().list("images"), main.getStreamPaths("images"));
        writeObb(main);
        assertArrayEquals(new String[]{"data/a.bin", "data/b.bin"}, main.getStreamPaths("data"));
    }

    @Test
    public void getMetaBool() {
        FTMain main = start();
        // The manifest is expected to set this key to false, which overrides the default true; an
        // absent key returns the default.
        assertFalse(main.GetMetaBool("MIDAS.CONVERT_GOOGLPLAY_PRICES", true));
        assertTrue(main.GetMetaBool("absent", true));
    }
}
