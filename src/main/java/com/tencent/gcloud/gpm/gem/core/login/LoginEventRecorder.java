/*
 * Collects login stage events per category in a shared static hub and turns them into flat string
 * maps passed to the ReportHints callback. init must run first: it stores the callback, calls
 * LoginEvent.init and registers an activity-stopped listener that drains pending categories with
 * isBack 1. record adds an event and, when that event ends a sequence, drains and resets its
 * category and reports it with isBack 0. Custom params added for a category are merged into that
 * category's next report and then cleared.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.app.Activity;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录事件的记录器
 */
public class LoginEventRecorder {

    /**
     * Shared by record and the activity-stopped callback, so events recorded in the foreground can
     * be reported from either path.
     */
    private static LoginEventHub sEventHub = new LoginEventHub();
    /**
     * Per-category extra key/value pairs that are merged into the next report for that category
     * and then emptied.
     */
    private static HashMap<String, Map<String,String>> customMap_InLogin = new HashMap<>();

    /**
     * 提示如何上报登录数据
     */
    public interface ReportHints {
        /**
         * 需要上报数据
         * @param category 分类
         * @param data 数据
         */
        void needReport(String category, Map<String, String> data);
    }

    /**
     * Stays null until init, and record throws IllegalStateException while it is null.
     */
    private static ReportHints sReportHints = null;

    /**
     * 初始化
     * @param reportHints 上报提示
     */
    public static void init(ReportHints reportHints) {
        if (reportHints == null)
            throw new IllegalArgumentException("reportHints can not be null");

        LoginEventRecorder.sReportHints = reportHints;
        LoginEvent.init();

        // Reports on every activity stop, so a category that has not ended is still flushed when
        // the app leaves the screen.
        ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                for (String category : sEventHub.getAllEventCategory()) {
                    LoginEvent loginEvent = sEventHub.getLastEvent(category);
                    // 遇到空事件或下一阶段需要授权时停止上报
                    if (loginEvent == null || loginEvent.nextStageNeedAuthorize) {
                        // This returns from the whole callback, not just this category, so any
                        // categories after it in iteration order also wait for a later stop.
                        return;
                    }
                    List<LoginEvent> allEvent = sEventHub.consumeAll(category);
                    // isBack true marks this report as coming from the stop callback rather than
                    // from a finished sequence.
                    sReportHints.needReport(category, events2Map(category, allEvent, true));
                }
            }
        });
    }

    public static void record(String category, int stage, boolean succeeded, boolean nextStageNeedAuthorize, String extra, boolean isLogin) {
        if (sReportHints == null)
            throw new IllegalStateException("LoginEventRecorder has not initialized yet");

        LoginEvent loginEvent = new LoginEvent(category, stage, succeeded, nextStageNeedAuthorize, extra, isLogin);
        GPMLogger.d("postStepEvent Record " + String.valueOf(loginEvent));
        try {
            sEventHub.put(category, loginEvent);
            // Dispatch code 3 marks a successful end, 2 a failed end and 1 an event that does not
            // end the sequence.
            if (loginEvent.isEnd()) {
                if (loginEvent.succeeded) {
                    GPMLogger.dispatch(3, "SetEvent");
                } else {
                    GPMLogger.dispatch(2, "SetEvent");
                }
                // Unlike the stop path, this drain also resets the category, so the next record
                // starts a fresh sequence.
                List<LoginEvent> list = sEventHub.consumeAllAndReset(category);
                sReportHints.needReport(category, events2Map(category, list, false));
            } else {
                GPMLogger.dispatch(1, "SetEvent");
            }
        } catch (Exception e) {
            // Hub or callback failures are logged and swallowed, so record never throws after the
            // init check.
            GPMLogger.w(e, "Record event failed");
        }
    }

    public static void addCustomParams(String category, Map<String, String> customParam)
    {
        if (customMap_InLogin != null) {
            // The first map for a category is stored as given, not copied, so later putAll calls
            // and the clear after reporting modify the caller's own map.
            if (customMap_InLogin.get(category) != null) {
                customMap_InLogin.get(category).putAll(customParam);
            } else {
                customMap_InLogin.put(category,customParam);
            }
        }
    }

    /**
     * Example: stages 1 and 2 with isBack false give {isBack=0, s1=true_msg, t1=delay, s2=...,
     * t2=...} plus any custom pairs; a repeated stage keeps only its last event's values.
     */
    private static Map<String, String> events2Map(String cate, List<LoginEvent> list, boolean isBack) {
        if (list.isEmpty())
            return Collections.emptyMap();

        int custommapSize = 0;
        if (customMap_InLogin.get(cate) != null) {
            custommapSize = customMap_InLogin.get(cate).size();
        }

        // Sized for the isBack entry, an s and a t key per event, and the custom pairs.
        Map<String, String> ret = CollectionCompat.createMap(1 + list.size() * 2 + custommapSize);
        ret.put("isBack", String.valueOf(isBack ? 1 : 0));
        for (LoginEvent loginEvent : list) {
            ret.put("s" + loginEvent.stage, loginEvent.succeeded + "_" + loginEvent.extraMsg);
            ret.put("t" + loginEvent.stage, String.valueOf(loginEvent.delayFromLastStage));
        }
        if (customMap_InLogin.get(cate) != null) {
            // Custom pairs go in last, so a custom key such as "s1" overwrites the stage value.
            ret.putAll(customMap_InLogin.get(cate));
            // Clearing here makes custom params apply to only one report.
            customMap_InLogin.get(cate).clear();
        }

        return ret;
    }
}
