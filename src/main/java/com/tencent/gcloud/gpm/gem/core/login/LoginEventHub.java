/*
 * Buffers login events that have not yet been reported, grouped by category. Every method is
 * synchronized on the hub. Callers put events, can inspect a category's latest event, then drain
 * the category with consumeAll. consumeAllAndReset also clears that category's delay timer in
 * LoginEvent.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按分类保存尚未上报的登录事件
 */
public class LoginEventHub {

    /**
     * LinkedHashMap keeps categories in first-insertion order, so getAllEventCategory lists the
     * oldest first; a drained category that is added again goes to the end.
     */
    private final Map<String, List<LoginEvent>> mEvents = new LinkedHashMap<>();

    public synchronized void put(String category, LoginEvent event) {
        List<LoginEvent> list = mEvents.get(category);
        if (list == null) {
            list = new ArrayList<>();
            mEvents.put(category, list);
        }
        list.add(event);
    }

    /**
     * A copy, so the caller may consume categories while it iterates.
     */
    public synchronized List<String> getAllEventCategory() {
        return new ArrayList<>(mEvents.keySet());
    }

    public synchronized LoginEvent getLastEvent(String category) {
        List<LoginEvent> list = mEvents.get(category);
        if (list == null || list.isEmpty())
            return null;
        return list.get(list.size() - 1);
    }

    public synchronized List<LoginEvent> consumeAll(String category) {
        List<LoginEvent> list = mEvents.remove(category);
        // A missing category gives a new empty list rather than null; otherwise the removed list
        // itself is handed over and the hub no longer refers to it.
        return list == null ? new ArrayList<LoginEvent>() : list;
    }

    /**
     * Like consumeAll; the category's next event then counts as its first.
     */
    public synchronized List<LoginEvent> consumeAllAndReset(String category) {
        LoginEvent.reset(category);
        return consumeAll(category);
    }
}
