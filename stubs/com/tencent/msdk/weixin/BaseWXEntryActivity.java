// Stand-in for MSDK's WeChat entry activity (com.tencent.msdk.weixin): logs the callback intent and finishes.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MSDK", "WeChat callback: " + getIntent());
        finish();
    }
}
