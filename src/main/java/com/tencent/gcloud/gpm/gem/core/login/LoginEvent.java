/*
 * Holds one login stage as immutable values. The constructor also stamps the delay since the
 * previous event of the same category, using a static map of last timestamps shared by all
 * instances. init forgets every category and reset forgets one, so the next event there reports 0.
 * All access to the map is synchronized on the map. isEnd treats a flow as over once an event has
 * isLogin set or reports failure.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * One stage of a login flow. delayFromLastStage is the time in ms since the previous event of
 * the same category, 0 for the first.
 */
public class LoginEvent {

    /**
     * Maps each category to the elapsedRealtime of its latest event; shared across instances and
     * threads.
     */
    private static final Map<String, Long> sLastTimes = new HashMap<>();

    private final String category;
    public final int stage;
    public final boolean succeeded;
    public final boolean nextStageNeedAuthorize;
    public final String extraMsg;
    private final boolean isLogin;
    public final long delayFromLastStage;

    public LoginEvent(String category, int stage, boolean succeeded, boolean nextStageNeedAuthorize, String extraMsg, boolean isLogin) {
        this.category = category;
        this.stage = stage;
        this.succeeded = succeeded;
        this.nextStageNeedAuthorize = nextStageNeedAuthorize;
        this.extraMsg = extraMsg;
        this.isLogin = isLogin;

        // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes do
        // not skew delays. Events at 1000 ms and 1350 ms in one category give 0, then 350.
        long now = SystemClock.elapsedRealtime();
        synchronized (sLastTimes) {
            // put returns the previous timestamp, so reading and replacing it happen in one step
            // under the lock.
            Long last = sLastTimes.put(category, now);
            delayFromLastStage = last == null ? 0 : now - last;
        }
    }

    /**
     * 登录流程在此结束：登录完成或失败
     */
    public boolean isEnd() {
        return isLogin || !succeeded;
    }

    /**
     * 忘记所有分类的上一事件时间
     */
    static void init() {
        synchronized (sLastTimes) {
            sLastTimes.clear();
        }
    }

    static void reset(String category) {
        synchronized (sLastTimes) {
            sLastTimes.remove(category);
        }
    }

    @Override
    public String toString() {
        return "LoginEvent{category=" + category + ", stage=" + stage + ", succeeded=" + succeeded
                + ", nextStageNeedAuthorize=" + nextStageNeedAuthorize + ", extraMsg=" + extraMsg
                + ", isLogin=" + isLogin + ", delayFromLastStage=" + delayFromLastStage + "}";
    }
}
