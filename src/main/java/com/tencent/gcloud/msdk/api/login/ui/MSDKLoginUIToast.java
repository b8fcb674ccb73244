/*
 * Shows short, centered toasts built from a custom layout, through one lazily created shared
 * instance. The first showToast builds the Toast and keeps its text view. Later calls only swap
 * the text and show it again, until cancelToast drops both so the next call rebuilds with the
 * context it is given.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gcloud.msdk.core.R;

public class MSDKLoginUIToast {

    private static MSDKLoginUIToast instance;
    private Toast mToast;
    private TextView mTvToast;

    public static MSDKLoginUIToast getInstance() {
        if (null == instance) {
            instance = new MSDKLoginUIToast();
        }
        return instance;
    }

    public void showToast(Context ctx, String text) {
        if (null == mToast) {
            mToast = new Toast(ctx);
            mToast.setGravity(Gravity.CENTER, 0 ,0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            View toastView = LayoutInflater.from(ctx).inflate(R.layout.msdk_login_ui_toast, null);
            mTvToast = toastView.findViewById(R.id.msdk_login_ui_toast_textview);
            mToast.setView(toastView);
        }
        mTvToast.setText(text);
        mToast.show();
    }

    public void showToast(Context ctx, int resId) {
        // Resolves the resource through the given context, then takes the same path as the text
        // overload.
        showToast(ctx,ctx.getString(resId));
    }

    public void cancelToast() {
        if (null != mToast) {
            mToast.cancel();
            mToast = null;
            mTvToast = null;
        }
    }

}
