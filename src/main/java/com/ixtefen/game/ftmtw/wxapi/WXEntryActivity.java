/*
 * Inherits all behavior from BaseWXEntryActivity and adds nothing.
 */
package com.ixtefen.game.ftmtw.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
