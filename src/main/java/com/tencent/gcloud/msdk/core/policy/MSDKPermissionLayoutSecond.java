/*
 * Custom RelativeLayout like MSDKPermissionLayout but with three buttons: quit, setting and
 * confirm. Each click is logged and then sent to the matching OnClickListener method, if one is
 * set. The host fills the text as plain text or HTML and toggles each button's visibility, and it
 * can enable or disable confirm. onDestroy clears every reference, and after that each setter and
 * click forwarding does nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.core.R;

public class MSDKPermissionLayoutSecond extends RelativeLayout {

    private Activity mContext;

    private OnClickListener mListener;

    private RelativeLayout mPermissionLayout;
    private TextView mPermissionContentTV;

    private Button mPermissionQuitBtn;
    private Button mPermissionSettingBtn;
    private Button mPermissionConfirmBtn;

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    /**
     * Overloads View.setOnClickListener with this class's three-method listener. Until it is set,
     * clicks are only logged.
     */
    void setOnClickListener(MSDKPermissionLayoutSecond.OnClickListener listener) {
        mListener = listener;
    }

    private void initPermissionLayout(final Context context) {
        // Requires an Activity context, or the cast throws ClassCastException during construction.
        mContext = (Activity) context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the children here and returns this view, so
        // later lookups search its own subtree.
        mPermissionLayout = (RelativeLayout) inflater.inflate(R.layout.msdk_permission_layout_second, this);
        mPermissionContentTV = findViewById(R.id.msdk_permission_second_content_tv);
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // Must follow setMovementMethod, which makes the view clickable; links inside the text
        // stay clickable.
        mPermissionContentTV.setClickable(false);

        mPermissionQuitBtn = mPermissionLayout.findViewById(R.id.msdk_permission_second_quit_btn);
        mPermissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Quit Button Click");

                if (null != mListener) {
                    mListener.onQuitBtnClick();
                }
            }
        });

        // Each button's handler checks mListener when it is clicked, not when it is set up, so a
        // listener set after construction still gets the clicks.
        mPermissionSettingBtn = mPermissionLayout.findViewById(R.id.msdk_permission_second_setting_btn);
        mPermissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Setting Button Click");

                if (null != mListener) {
                    mListener.onSettingBtnClick();
                }
            }
        });

        mPermissionConfirmBtn = mPermissionLayout.findViewById(R.id.msdk_permission_second_confirm_btn);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayoutSecond - Confirm Button Click");

                if (null != mListener) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void setLayoutVisibility(int flag) {
        if (null != mPermissionLayout) {
            mPermissionLayout.setVisibility(flag);
        }
    }

    public void setPermissionContent(CharSequence content) {
        if (null != mPermissionContentTV) {
            mPermissionContentTV.setText(content);
        }
    }

    /**
     * Unlike the visibility setters, this keeps the confirm button shown and only stops it from
     * taking clicks.
     */
    public void enableConfirmButton(boolean enable) {
        if (null != mPermissionConfirmBtn) {
            mPermissionConfirmBtn.setEnabled(enable);
        }
    }

    public void setPermissionContentWithHtml(String content) {
        CharSequence sequence;
        // API 24 and later use compact HTML mode, and earlier versions use the one-argument
        // fromHtml.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT );
        }
        else {
            sequence = Html.fromHtml(content);
        }

        setPermissionContent(sequence);
    }

    public void setQuitBtnVisible(int flag) {
        if (null != mPermissionQuitBtn) {
            mPermissionQuitBtn.setVisibility(flag);
        }
    }

    public void setSettingBtnVisible(int flag) {
        if (null != mPermissionSettingBtn) {
            mPermissionSettingBtn.setVisibility(flag);
        }
    }

    public void setConfirmBtnVisible(int flag) {
        if (null != mPermissionConfirmBtn) {
            mPermissionConfirmBtn.setVisibility(flag);
        }
    }

    /**
     * After this, each setter finds a null field and returns, and each button click is logged but
     * goes nowhere.
     */
    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPermissionLayout = null;
        mPermissionContentTV = null;
        mPermissionQuitBtn = null;
        mPermissionSettingBtn = null;
        mPermissionConfirmBtn = null;
    }

    public interface OnClickListener {
        void onQuitBtnClick();

        void onSettingBtnClick();

        void onConfirmBtnClick();
    }
}
