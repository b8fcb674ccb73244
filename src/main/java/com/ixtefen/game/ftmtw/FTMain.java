/*
 * Hosts the Unity game activity: native plugins load when the class is initialized, and onCreate
 * then starts a splash overlay, registers lifecycle observers and the screenshot listener, sets up
 * display-cutout padding and reads query parameters from a launching URI. The splash plays a raw
 * video on a SurfaceView inside a full-screen overlay, then shows two logos that fade out. Worker
 * threads step through this by polling shared boolean flags, and a watcher thread removes the
 * overlay once mIsFinalFinish and Utility.isHaveFinishVedio are both true. When the video ends or
 * fails, a chain of dialogs, a permission request and the result callback runs the permission
 * flow. The public helpers below give the game brightness, Wi-Fi, screen, notification and install
 * checks, and copy or list assets from the APK or from a main OBB expansion file when one exists.
 */
package com.ixtefen.game.ftmtw;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ixtefen.game.ftmtw.resources.R;
import com.ixtefen.game.ftmtw.screenadapter.ScreenAdapterUtility;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every activity lifecycle callback is forwarded to GCloudAppLifecycle.Instance after the
 * superclass call, and ScreenCaptureHelper reports each capture back through onShot.
 */
public class FTMain extends UnityPlayerActivity implements ScreenCaptureHelper.OnScreenShotListener
{
    /**
     * Holds the permissions found ungranted by the last CheckPermission call. requestPermissions
     * reads it, so it must be non-null when a dialog's OK button fires. It is reset to null once
     * nothing is missing.
     */
    private List<String> permissionNeeded = null;
    /**
     * True only when the launching intent carried a data URI; onCreate sets it after copying that
     * URI's query parameters.
     */
    public  boolean      hasUrl           = false;

    @Override
    public void onShot(String path) {
        Log.i("ScreenShotRoot","ScreenShotRoot ScreenShotSuccess");
        // Passes the saved image path to the Unity object "ScreenShotRoot" by calling its method
        // "ScreenShotSuccess".
        UnityPlayer.UnitySendMessage("ScreenShotRoot", "ScreenShotSuccess", path);

    }

    /**
     * Tries PluginUtils.loadLibrary through reflection first. If the class or method can't be
     * found, or the call throws, it falls back to System.loadLibrary with the same name, and an
     * Exception from that is only printed.
     */
    public static void loadPluginByReflection(String libName) {
        try {
            Class<?> clsPu = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method mthLdLib = clsPu.getDeclaredMethod("loadLibrary", String.class);
            mthLdLib.invoke(clsPu, libName);
        } catch (Exception ee) {
            ee.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Runs once, when the class is initialized and before any instance's onCreate, so these
        // native libraries are loaded, in this order, before the lifecycle forwarding begins.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPM");
        loadPluginByReflection("TGPALib");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("GVoice");
    }

    /**
     * The request code that onRequestPermissionsResult checks before it handles a result as part
     * of this class's flow.
     */
    private final int    PermissionRequestCode = 100;
    private final String TAG                   = "#FTMain#";

    /**
     * Rebuilds permissionNeeded from the entries that are not granted, skipping nulls. For
     * example, six permissions with two already granted leave four in the list, and the
     * explanation dialog is shown. With none missing the list is set to null. Nothing happens if
     * either argument is null.
     */
    private void CheckPermission(Activity activity, List<String> permissions) {
        Log.d(TAG, "CheckPermission 1");
        if (null != activity && null != permissions) {
            if (null == permissionNeeded) {
                permissionNeeded = new ArrayList<String>();
            } else {
                permissionNeeded.clear();
            }
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (permission != null) {
                    if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(permission);
                    }
                }
            }
            if (permissionNeeded.size() > 0) {
                Log.d(TAG, "CheckPermission 2");
                showNeededPermissions();
            } else {
                Log.d(TAG, "CheckPermission 3");
                permissionNeeded = null;
            }

        }
    }

    /**
     * The dialog can't be dismissed by back or by touching outside it, so its OK button, which
     * starts the system request, is the only way forward.
     */
    private void showNeededPermissions() {
        Log.d(TAG, "showNeededPermissions");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_detail);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions();
            }
        });
        builder.show();
    }

    private void requestPermissions() {
        Log.d(TAG, "requestPermissions");
        // The result arrives in onRequestPermissionsResult with PermissionRequestCode.
        ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]),
                                          PermissionRequestCode);
    }

    /**
     * Checks a fixed set of six runtime permissions. It is called after the splash video
     * completes, or on the error path after the static image is removed.
     */
    private void GCloudSDKRequestDynamicPermissions() {
        Log.d(TAG, "GCloudSDKRequestDynamicPermissions");
        List<String> needCheckPerms = new ArrayList<String>();
        needCheckPerms.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        needCheckPerms.add(Manifest.permission.RECORD_AUDIO);
        needCheckPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        needCheckPerms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needCheckPerms.add(Manifest.permission.READ_PHONE_STATE);
        needCheckPerms.add(Manifest.permission.CAMERA);
        CheckPermission(this, needCheckPerms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The superclass call comes first. PlayVideo then builds the overlay and starts the
            // watcher thread, and the observers are registered by class name before onCreate is
            // forwarded at the end. Any Exception is caught and its message logged, and the
            // activity continues.
            super.onCreate(savedInstanceState);
            PlayVideo();
            GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
            GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
            GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
            ScreenCaptureHelper screenCaptureHelper = ScreenCaptureHelper.newInstance(getApplicationContext());
            screenCaptureHelper.setListener(this);
            screenCaptureHelper.addListener();

            //为了适配全面屏
            SettingsAndroidImpl.mainActivity = this;
            // SetupScreen installs the insets listener that fills ScreenAdapterUtility's paddings;
            // ScreenAdapterUtility.Setup then runs with this activity.
            SetupScreen();
            ScreenAdapterUtility.Setup(this);
            // 判断是否是通过外部浏览器打开的
            Uri url = this.getIntent().getData();
            // Each query parameter that is missing from the URI leaves its field null, and a
            // launch without a URI leaves all six fields null.
            if(url != null)
            {
                this.updateEnvironment = url.getQueryParameter("updateEnv");
                this.gameEnvironment = url.getQueryParameter("gameEnv");
                this.appVersion = url.getQueryParameter("appVer");
                this.resVersion = url.getQueryParameter("resVer");
                this.enableUpdate = url.getQueryParameter("enableUpdate");
                this.enableTools = url.getQueryParameter("enableTools");
            }
            hasUrl=(url!=null);
            GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
        } catch (Exception ee) {
            Log.e("OnCreateError", ee.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();

        // If the video was playing at pause, seeking back to the saved position fires the
        // seek-complete listener installed in onPrepared, which restarts playback.
        if (mIsPlayingVedio_1) {
            if (videoPlayer != null) {
                videoPlayer.seekTo(mstopPosition);
                Log.i("通知", "重新播放");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();

        // Pauses the video and saves its position in milliseconds, which onResume seeks back to.
        if (mIsPlayingVedio_1) {
            if (videoPlayer != null) {
                videoPlayer.pause();
                mstopPosition = videoPlayer.getCurrentPosition();
                Log.i("通知", "暂停播放");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        // dealLogoAfterVideo releases the player and sets it to null, so this release runs only if
        // the splash never got past the video.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        if (requestCode == PermissionRequestCode && grantResults.length > 0) {
            List<String> hasNoPermissions = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //没有改权限，保留下这个需要申请权限，准备进入再次申请流程
                    hasNoPermissions.add(permissions[i]);
                }
            }
            if (hasNoPermissions.size() > 0) {
                // If any denied permission has no rationale to show, the system won't prompt for
                // it again, so the user is sent toward settings. For example, CAMERA denied with a
                // rationale available and RECORD_AUDIO denied without one set hasDenied and lead
                // to openAppSetting. When every denied permission still has a rationale, the retry
                // dialog is shown instead.
                boolean hasDenied = false;
                for (String permission : hasNoPermissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        hasDenied = true;
                        break;
                    }
                }
                if (hasDenied) {
                    openAppSetting();
                } else {
                    showReviewPermissions();
                }
            } else {
                // All requested permissions were granted, so the pending list is cleared.
                permissionNeeded = null;
            }
        }
    }

    /**
     * The retry calls requestPermissions again with the whole permissionNeeded list, not just the
     * denied ones. Exit calls finishAffinity, which finishes this activity and those below it in
     * the task.
     */
    private void showReviewPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_detail2);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions();
            }
        });
        builder.setNegativeButton(R.string.permission_btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        builder.show();
    }

    /**
     * This dialog stays cancelable, so dismissing it closes it and does nothing else. The settings
     * button opens this package's app-details screen. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
     * that screen out of the back stack and the recents list, and permissions are not checked
     * again when the user comes back.
     */
    private void openAppSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.permission_setting);
        builder.setPositiveButton(R.string.permission_btn_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.permission_btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        builder.show();
    }

    //刘海屏：允许内容延伸到刘海区域，并记录安全区域的上下边距
    @TargetApi(Build.VERSION_CODES.P)
    public void SetupScreen() {
        // Short-edges mode lets content draw into a cutout on the short edges of the screen. The
        // listener records the safe insets for ScreenAdapterUtility, and in landscape, where the
        // cutout sits on a side, it takes the side inset instead. For example, a landscape cutout
        // with a left safe inset of 80 and all other insets 0 gives topPadding 80 and
        // bottomPadding 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().getRootView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        ScreenAdapterUtility.topPadding = displayCutout.getSafeInsetTop();
                        if (ScreenAdapterUtility.topPadding == 0) {
                            ScreenAdapterUtility.topPadding = displayCutout.getSafeInsetLeft();
                        }
                        ScreenAdapterUtility.bottomPadding = displayCutout.getSafeInsetBottom();
                        if (ScreenAdapterUtility.bottomPadding == 0) {
                            ScreenAdapterUtility.bottomPadding = displayCutout.getSafeInsetRight();
                        }
                        Log.d("ScreenAdapter", "setOnApplyWindowInsetsListener");
                        Log.d("ScreenAdapter", "Updated top " + ScreenAdapterUtility.topPadding);
                        Log.d("ScreenAdapter", "Updated bottom " + ScreenAdapterUtility.bottomPadding);
                    }
                    // Returns the insets with the cutout consumed, so views further down the
                    // hierarchy don't apply it again.
                    return windowInsets.consumeDisplayCutout();
                }
            });
        }
    }

    /**
     * PlayVideo registers one instance of this callback. It gives every new surface to the player,
     * but starts preparation only the first time a surface is created.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        private boolean prepareCalled = false;

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("CZPPPP", "surfaceCreated~~~");
            videoPlayer.setDisplay(holder);
            // A surface created again after the activity comes back only gets the display: the
            // player is already prepared, and onResume's seek restarts the clip.
            if (!prepareCalled) {
                prepareCalled = true;
                videoPlayer.prepareAsync();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Created in PlayVideo and released and set to null in dealLogoAfterVideo; onResume, onPause
     * and onDestroy null-check it for that reason.
     */
    private MediaPlayer videoPlayer;

    private RelativeLayout layout;
    private SurfaceView   sfv;

    private ImageView logoView_1;
    private ImageView logoView_2;

    /**
     * The splash progress flags are set roughly in order: video done, logo 1 shown, logo 1 fading,
     * logo 2 shown, and final done. UI-thread runnables and worker threads read and write them,
     * and PlayVideo resets all of them to false.
     */
    private boolean mIsVedioPlayFinish     = false;
    private boolean mIsLogoFirstFinish     = false;
    private boolean mIsLogoFirstHideFinish = false;

    private boolean mIsLogoSecondFinish     = false;
    private boolean mIsLogoSecondHideFinish = false;


    /**
     * Set after logo 2 has finished fading. The watcher thread waits for it together with
     * Utility.isHaveFinishVedio.
     */
    private boolean mIsFinalFinish = false;

    /**
     * True from the first start in onPrepared until dealLogoAfterVideo. It decides whether onPause
     * and onResume pause and resume the video, and it makes onPrepared start playback only once.
     */
    private boolean mIsPlayingVedio_1 = false;
    private int     mstopPosition     = 0;


    /**
     * The most recent fade animation, which is cancelled before another one starts.
     */
    private AlphaAnimation mHideAnimation = null;

    /**
     * The watcher thread that waits for the splash to finish and then removes the overlay.
     */
    private Thread newThread;

    //android中处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };

    /**
     * Resets the flags and the Utility statics, builds the overlay, attaches the player listeners
     * and starts the watcher. Prepared starts playback. Completion leads to the logo sequence and
     * the permission check. An error shows a static image for 2 s and then follows the same two
     * steps.
     */
    private void PlayVideo() {
        mIsVedioPlayFinish = false;
        mIsLogoFirstFinish = false;
        mIsLogoFirstHideFinish = false;
        mIsLogoSecondFinish = false;
        mIsLogoSecondHideFinish = false;
        mIsFinalFinish = false;
        Utility.isAbleToUnity = false;
        Utility.isHaveFinishVedio = false;
        mstopPosition = 0;
        mIsPlayingVedio_1 = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //将要播放的VideoView添加到布局中
                //初始化自定义的relativeLayout，里面包括videoview和两个imageview
                layout = new RelativeLayout(FTMain.this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setVisibility(View.VISIBLE);//让relativeLayout布局占满屏幕
                layoutParams.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(layoutParams);
                // A white background sits behind the video surface and the logos.
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                layout.setPadding(0, 0, 0, 0);


                RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                svParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//videoview对齐底部
                svParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//videoview对齐顶部
                svParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//videoview对齐左侧
                svParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//videoview对齐右侧

                //视频播放的控件
                sfv = new SurfaceView(FTMain.this);  //使用SurfaceViewu播放视频
                sfv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                sfv.setLayoutParams(svParams);//给viedeoview设置参数
                layout.addView(sfv);  //添加布局
                SurfaceHolder sfh = sfv.getHolder();
                //为SurfaceView设置一个callback
                sfh.addCallback(new SurfaceCallback());

                // The player is created before the overlay is added on top of the Unity content
                // view, so the listener setup after this Runnable finds it in place.
                videoPlayer = new MediaPlayer();
                addContentView(layout, layoutParams);
                //确定Uri
                String uri = "android.resource://" + getPackageName() + "/" + R.raw.tencent;

                //VideoView传入Uri，播放本地视频
                try {
                    // The android.resource URI names a raw clip packed in the APK. An IOException
                    // here is only printed.
                    videoPlayer.setDataSource(FTMain.this, Uri.parse(uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // PlayVideo runs from onCreate on the UI thread, and runOnUiThread runs its Runnable at
        // once in that case, so videoPlayer already exists when these listeners are attached.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The restart after onPause waits for the seekTo issued in onResume to finish.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoPlayer.start(); // 直播重新播放
                    }
                });
                // onPrepared runs once, because prepareAsync is called once. The seek-complete
                // listener set above handles restarts after a pause.
                if (!mIsPlayingVedio_1) {
                    videoPlayer.start();
                    mIsPlayingVedio_1 = true;
                }


            }
        });

        // Returning true marks the error as handled, so MediaPlayer doesn't also call the
        // completion listener. The worker thread shows the static image for 2000 ms, removes it
        // and asks for permissions, and only then begins the logo sequence.
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("ScreenAdapter", "第一个视频播放错误");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logoView_1 = new ImageView(FTMain.this);
                                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                logoView_1.setLayoutParams(imgParams);
                                logoView_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                logoView_1.setImageResource(R.drawable.staticvedio);
                                layout.addView(logoView_1);
                            }
                        });

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layout.removeView(logoView_1);
                                GCloudSDKRequestDynamicPermissions();
                            }
                        });

                        // Called from this worker thread; dealLogoAfterVideo posts its view work
                        // to the UI thread.
                        dealLogoAfterVideo();

                    }
                }).start();
                return true;
            }
        });

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("ScreenAdapter", "第一个视频播放完毕");
                dealLogoAfterVideo();
                // The error path asks for permissions too, once its static image is removed.
                GCloudSDKRequestDynamicPermissions();
            }
        });

        // Polls every 500 ms until both flags are true, sets Utility.isAbleToUnity, and then
        // removes the overlay from its parent on the UI thread. The overlay therefore disappears
        // at most about half a second after the last condition is met.
        newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (mIsFinalFinish && Utility.isHaveFinishVedio) {
                        break;
                    }
                    //尝试让线程延迟运行，看界面是否还未刷新
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Utility.isAbleToUnity = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layout != null) {
                            ViewGroup vg = (ViewGroup) (layout.getParent());
                            vg.removeView(layout);
                        }
                    }
                });
            }
        });
        Log.d("ScreenAdapter", "线程开启");
        newThread.start();
    }

    /**
     * Marks the video as finished, then on the UI thread swaps the video surface for logo 1 and
     * starts a timing thread. That thread keeps logo 1 for 2000 ms, fades it over 800 ms, tells
     * Unity's "LoginRoot", shows logo 2 for 1500 ms and fades it over 800 ms: about 5100 ms in
     * total before mIsFinalFinish is set.
     */
    private void dealLogoAfterVideo() {
        mIsVedioPlayFinish = true;
        mIsPlayingVedio_1 = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The video surface is removed, and the player released, before logo 1 is added
                // to the same layout.
                layout.removeView(sfv);
                // Setting the field to null after release is what keeps onDestroy from releasing
                // the player a second time.
                videoPlayer.release();
                videoPlayer = null;
                logoView_1 = new ImageView(FTMain.this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // An alpha of 1 out of 255 makes this white background almost fully transparent.
                logoView_1.setBackgroundColor(Color.argb(1, 255, 255, 255));
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                logoView_1.setLayoutParams(imgParams);
                logoView_1.setImageResource(R.drawable.logo1);
                layout.addView(logoView_1);
                mIsLogoFirstFinish = true;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The body of this loop runs once: it sets mIsLogoFirstHideFinish, and the
                        // next check then breaks out.
                        while (mIsLogoFirstFinish) {
                            if (mIsLogoFirstHideFinish) {
                                break;
                            } else {
                                //让logo1暂留两秒
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mIsLogoFirstHideFinish = true;
                                //2秒结束，开始运行hide of logo 1 动画
                                setHideAnimation(logoView_1, 800);

                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Sent once logo 1 has finished fading and before logo 2 appears.
                                UnityPlayer.UnitySendMessage("LoginRoot", "SaveAndroidPlaySplashInfo", "none");
                            }

                        }
                        while (mIsLogoFirstHideFinish) {
                            if (mIsLogoSecondFinish) {
                                break;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Logo 1 is removed only now. fillAfter has kept it at
                                        // zero alpha since the fade ended.
                                        layout.removeView(logoView_1);
                                        logoView_2 = new ImageView(FTMain.this);
                                        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        // Logo 2 gets a fixed size of 744 by 362 pixels and is
                                        // centred in the overlay.
                                        imgParams.width = 744;
                                        imgParams.height = 362;
                                        logoView_2.setLayoutParams(imgParams);
                                        logoView_2.setImageResource(R.drawable.logo2);
                                        layout.addView(logoView_2);

                                        mIsLogoSecondFinish = true;


                                    }
                                });

                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Setting the flag here on the worker thread ends the loop after
                                // one pass, even if the posted Runnable hasn't run yet.
                                mIsLogoSecondFinish = true;
                                setHideAnimation(logoView_2, 800);

                                try {
                                    Thread.sleep(800);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                mIsFinalFinish = true;
                            }

                        }
                    }
                }).start();

            }
        });


    }

    /**
     * Does nothing for a null view or a negative duration. The previous fade is cancelled on the
     * calling thread, and the new one is built and started on the UI thread. fillAfter keeps the
     * view at alpha 0 after it ends. For example, 800 fades the view from 1.0 to 0.0 over 800 ms.
     */
    private void setHideAnimation(final View view, final int duration) {
        if (null == view) {
            return;
        }
        if (duration < 0) {
            return;
        }
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
                mHideAnimation.setDuration(duration);
                mHideAnimation.setFillAfter(true);


                view.startAnimation(mHideAnimation);
            }
        });


    }

    // * * * * * * * * * * * * * Unity会用到的函数 * * * * * * * * * * * * * /

    public void SetBrightness(boolean isEnable) {
        // Either branch posts SettingsAndroidImpl.SetBrightness to the UI thread; the branches
        // differ only in the argument they pass.
        if (isEnable) {
            runOnUiThread(new Runnable() {
                public void run() {
                    SettingsAndroidImpl.SetBrightness(true);
                }
            });
        }

        else {
            runOnUiThread(new Runnable() {
                public void run() {
                    SettingsAndroidImpl.SetBrightness(false);
                }
            });
        }
    }

    /**
     * Returns the signal level from 0 to 4, as calculateSignalLevel buckets the RSSI into five
     * levels. It returns -200 when getBSSID is null.
     */
    public int ObtainWifistrength() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getBSSID() != null)
        {
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        } else return -200;
    }

    //设置屏幕一直亮着
    public void KeepScreenOn() {
        // The flag is set on the UI thread because window flags belong to the activity's window.
        // This class never clears it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    //判断通知权限是否开启
    public boolean IsNotificationEnabled() {
        // Uses NotificationManagerCompat, which handles older API levels as well.
        return NotificationManagerCompat.from(getBaseContext().getApplicationContext()).areNotificationsEnabled();
    }

    //打开app设置界面
    public void OpenAppSetting() {
        // Looks for launch intents of two specific packages first, in this order, and starts the
        // first one found. Otherwise it opens this app's details screen, or the older
        // InstalledAppDetails activity below Gingerbread. NEW_TASK is added because the start goes
        // through the application context, not the activity.
        Intent intent = null;
        Context context = getBaseContext().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        intent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");
        if (null != intent) {
            context.startActivity(intent);
            return;
        }
        intent = packageManager.getLaunchIntentForPackage("com.oppo.safe");
        if (null != intent) {
            context.startActivity(intent);
            return;
        }
        intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 检查安装权限
     *
     * @return 0 低于 Android 6.0，1 未授权，2 已授权
     */
    public int CheckSelfInstallPermission() {
        int status = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean noInstallPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                                                                            Manifest.permission.REQUEST_INSTALL_PACKAGES) !=
                    PackageManager.PERMISSION_GRANTED;// 没有未知来源安装权限
            // From Android 8.0 the declared permission always reads as granted, and the user's
            // "install unknown apps" setting decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                noInstallPermission = !getPackageManager().canRequestPackageInstalls();
            }

            // For example, on Android 8.0 or later with the user's install setting off,
            // canRequestPackageInstalls returns false and the method returns 1.
            if (noInstallPermission) {
                status = 1;
            } else {
                status = 2;
            }
        }
        return status;
    }


    private AssetManager _manager;

    /**
     * Caches the AssetManager on first use.
     */
    private AssetManager getAssetManager() {
        if (_manager == null)
            _manager = getAssets();

        return _manager;
    }

    /**
     * When an OBB file exists, oldPath is read as one entry "assets/<oldPath>" from it and written
     * to newPath, with parent directories created first. Otherwise APK assets are copied
     * recursively, and an asset path that lists no children is handled as a file. For example,
     * oldPath "data" with newPath "/x//y" becomes "/x/y", and the child "a.txt" is copied from
     * "data/a.txt" to "/x/y/a.txt".
     */
    public void copyFilesFassets(String oldPath, String newPath) {

        // oldPath要复制的资源（相对路径），newPath存放的新的路径（绝对路径）

        String newPath_ = newPath.replace("//", "/");

        Log.d("CopyFileFromAssets", "Old Path: " + oldPath + " New Path: " + newPath_);

        if (isObbExists()) {
            File file = new File(newPath_);
            // createDirectory throws a RuntimeException if it can't create the directory. That
            // happens outside the try below, so the exception reaches the caller.
            if (!file.getParentFile().exists()) {
                createDirectory(file.getParentFile());
            }

            Log.d("FTMain", "ZipHelper.unzipEntry() - Extracting: " + oldPath);
            try {
                // ZipResourceFile reads entries from the expansion file at the cached OBB path.
                ZipResourceFile expansionFile = new ZipResourceFile(getObbFileName());
                try (BufferedInputStream inputStream = new BufferedInputStream(expansionFile.getInputStream("assets/"+oldPath));
                     BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {

                    byte[] buffer = new byte[32768];
                    int size = 0;
                    // The copy ends on the first read that returns 0 or -1. A failure is only
                    // logged; the streams are closed either way.
                    while ((size = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }
                    outputStream.flush();
                }
            } catch (Exception e2) {
                Log.d("FTMain", "unzip entry() - Error: " + e2);
            }
        }
        else{
            try {
                String fileNames[] = getAssetManager().list(oldPath);
                // 获取assets目录下的所有文件及目录名

                if (fileNames.length > 0) {
                    // 如果是目录
                    File file = new File(newPath_);
                    file.mkdirs();// 如果文件夹不存在，则递归
                    for (String fileName : fileNames) {
                        copyFilesFassets(oldPath + "/" + fileName, newPath_ + "/" + fileName);
                    }
                } else {// 如果是文件
                    File file = new File(newPath_);
                    // A destination that already exists as a directory is logged and skipped, not
                    // overwritten.
                    if (!file.isDirectory()) {
                        try (InputStream is = this.getAssets().open(oldPath);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024 * 4];
                            int byteCount = 0;
                            while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                                // buffer字节
                                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                            }
                            fos.flush();// 刷新缓冲区
                        }
                    } else {
                        Log.e("CopyFileFromAssets", "error! destination Path is a directory "+newPath_);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates all missing parent directories. An existing directory is only logged, and a failed
     * mkdirs throws.
     */
    private static void createDirectory(File file) {
        Log.d("FTMain", "ZipHelper.createDir() - Creating directory: " + file.getName());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new RuntimeException("Can't create directory " + file);
            }
        } else {
            Log.d("FTMain", "ZipHelper.createDir() - Exists directory: " + file.getName());
        }
    }

    /**
     * The two modes give different shapes. In OBB mode every entry whose name starts with
     * "assets/" plus path is returned with "assets/" removed, nested entries included, so "lua"
     * gives "lua/main.lua" and also matches "assets/luax/...". In APK mode it returns only the
     * bare names of the direct children. An IOException gives null.
     */
    @SuppressWarnings("unchecked")
    public String[] getStreamPaths(String path)
    {
        if (isObbExists()){
            Vector<String> files = new Vector<String>();
            try (ZipFile expansionFile = new ZipFile(getObbFileName())) {
                Enumeration<ZipEntry> zipEntries = (Enumeration<ZipEntry>) expansionFile.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry entry = zipEntries.nextElement();
                    final String zipName = entry.getName();
                    if (zipName.startsWith("assets/"+path)) {
                        Log.d("FTMain", zipName);
                        files.add(zipName.replace("assets/",""));
                    }
                }
                return files.toArray(new String[files.size()]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            AssetManager am = getAssetManager();

            try {
                if (am != null)
                    return am.list(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the manifest's meta-data Bundle, or null if the package lookup fails.
     */
    protected Bundle GetMetaBundle() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                                                                                     PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }
        return null;
    }

    /**
     * Falls back to default_value when there is no meta-data bundle or the key is absent.
     */
    protected boolean GetMetaBool(String key, boolean default_value) {
        Bundle bundle = GetMetaBundle();
        if (bundle != null) {
            return bundle.getBoolean(key, default_value);
        }
        return default_value;
    }

    /**
     * True only for a regular file at the OBB path; this check picks between OBB and APK assets in
     * the copy and list methods.
     */
    boolean isObbExists(){
        File obbFile = new File(getObbFileName());
        return obbFile.exists() && !obbFile.isDirectory();
    }

    private String obbFileName=null;
    String getObbFileName(){
        if (obbFileName == null){
            // Cached on first call. For example, versionCode 42 and package "p.q" give
            // "<obbDir>/main.42.p.q.obb".
            obbFileName = getObbDir().getPath()+"/main."+getVersionCode(this)+"."+getAppPackageName(this)+".obb";
            Log.d("FTMain",obbFileName);
        }
        return obbFileName;
    }

    public String getAppPackageName(Context context)
    {
        return context.getPackageName();
    }

    /** * 返回当前程序版本号 */
    public int getVersionCode(Context ctx) {
        // Stays 0 if the lookup throws, and that 0 then goes into the OBB file name.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * These launch options come from the launching URI's query parameters in onCreate and stay
     * null when a parameter or the URI is missing.
     */
    public String gameEnvironment;
    public String appVersion;
    public String resVersion;
    public String enableUpdate;
    public String enableTools;
    public String updateEnvironment;
}
