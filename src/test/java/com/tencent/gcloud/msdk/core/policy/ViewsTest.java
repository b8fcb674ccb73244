/*
 * Checks several SDK views and entry points against a freshly built activity. The toast test shows
 * that the singleton reuses one Toast until cancelled. The permission layout tests cover text,
 * visibility and click routing, and show that clicks after onDestroy are ignored. The last two
 * tests check that the WeChat entry activity is exported and finishes at once on a callback
 * intent, and that the file provider serves a file from external storage.
 */
package com.tencent.gcloud.msdk.core.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtefen.game.ftmtw.wxapi.WXEntryActivity;
import com.tencent.gcloud.msdk.api.login.ui.MSDKLoginUIToast;
import com.tencent.gcloud.msdk.common.GarenaFileProvider;
import com.tencent.gcloud.msdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loginToast() {
        MSDKLoginUIToast toast = MSDKLoginUIToast.getInstance();
        // Cancels any toast left on the singleton by an earlier test, so the first showToast below
        // creates a new one.
        toast.cancelToast();
        toast.showToast(activity, "hello");
        Toast shown = ShadowToast.getLatestToast();
        TextView text = shown.getView().findViewById(R.id.msdk_login_ui_toast_textview);
        assertEquals("hello", text.getText().toString());
        // While the toast is not cancelled, a second showToast reuses the same Toast and text view
        // and only swaps the text; the resource id resolves to "FTM".
        toast.showToast(activity, R.string.app_name);
        assertSame(shown, ShadowToast.getLatestToast());
        assertEquals("FTM", text.getText().toString());
        toast.cancelToast();
        // After cancelToast the next showToast builds a new Toast.
        toast.showToast(activity, "again");
        assertNotSame(shown, ShadowToast.getLatestToast());
    }

    @Test
    public void permissionLayouts() {
        // Index 0 counts the first layout's confirm clicks; indexes 1 to 3 count the second
        // layout's quit, setting and confirm clicks.
        int[] clicks = new int[4];
        MSDKPermissionLayout first = new MSDKPermissionLayout(activity);
        first.setOnClickListener(() -> clicks[0]++);
        View ok = first.findViewById(R.id.msdk_permission_confirm_btn);
        ok.performClick();
        // HTML tags are rendered, not shown, so the text view reads "Mic for chat".
        first.setPermissionContentWithHtml("<b>Mic</b> for chat");
        assertEquals("Mic for chat", ((TextView) first.findViewById(R.id.msdk_permission_content_tv)).getText().toString());
        first.setConfirmBtnVisible(View.GONE);
        first.setLayoutVisibility(View.INVISIBLE);
        assertEquals(View.GONE, ok.getVisibility());
        assertEquals(View.INVISIBLE, first.getVisibility());
        first.onDestroy();
        // After onDestroy this click no longer reaches the listener, which keeps clicks[0] at 1.
        ok.performClick();

        MSDKPermissionLayoutSecond second = new MSDKPermissionLayoutSecond(activity);
        second.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            public void onQuitBtnClick() {
                clicks[1]++;
            }

            public void onSettingBtnClick() {
                clicks[2]++;
            }

            public void onConfirmBtnClick() {
                clicks[3]++;
            }
        });
        int[] ids = {R.id.msdk_permission_second_quit_btn, R.id.msdk_permission_second_setting_btn,
                R.id.msdk_permission_second_confirm_btn};
        for (int id : ids) {
            second.findViewById(id).performClick();
        }
        second.setPermissionContent("Storage");
        assertEquals("Storage", ((TextView) second.findViewById(R.id.msdk_permission_second_content_tv)).getText().toString());
        second.enableConfirmButton(false);
        // enableConfirmButton(false) disables the confirm button; it still exists and can be
        // looked up.
        assertFalse(second.findViewById(ids[2]).isEnabled());
        second.setQuitBtnVisible(View.GONE);
        second.setSettingBtnVisible(View.INVISIBLE);
        second.setConfirmBtnVisible(View.GONE);
        assertEquals(View.GONE, second.findViewById(ids[0]).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(ids[1]).getVisibility());
        assertEquals(View.GONE, second.findViewById(ids[2]).getVisibility());
        second.onDestroy();
        // These clicks come after onDestroy and must not be counted; the final check expects
        // exactly one click per button.
        for (int id : ids) {
            second.findViewById(id).performClick();
        }
        assertArrayEquals(new int[]{1, 1, 1, 1}, clicks);
    }

    @Test
    public void weChatEntryHandlesCallback() throws Exception {
        ComponentName entry = new ComponentName(activity, "com.ixtefen.game.ftmtw.wxapi.WXEntryActivity");
        // Reads the manifest entry: the WeChat entry activity must be exported.
        assertTrue(activity.getPackageManager().getActivityInfo(entry, 0).exported);
        // An intent carrying a WeChat command type extra is enough to make the entry activity
        // finish inside onCreate.
        Intent callback = new Intent().setComponent(entry).putExtra("_wxapi_command_type", 1);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();
        assertTrue(wx.isFinishing());
    }

    @Test
    public void fileProviderServesExternalFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "shot.txt");
        Files.write(file.toPath(), "shot".getBytes());
        // The authority must match the one declared for GarenaFileProvider, or getUriForFile
        // cannot map the file.
        Uri uri = GarenaFileProvider.getUriForFile(activity, "com.ixtefen.game.ftmtw.garena.fileprovider", file);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertEquals("shot", new String(in.readAllBytes()));
    }
}
