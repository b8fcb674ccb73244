/*
 * Contract for measuring delay to an address over several probes with a timeout, with a listener
 * that can be attached for results.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

/**
 * 测速接口
 */
public interface ISpeedTester {

    void setOnDelayListener(IOnGetDelayListener onGetDelayListener);

    /**
     * @return 平均延迟（毫秒），全部失败时为 -1
     */
    short getDelay(InetAddress address, int count, int timeoutInSecond);
}
