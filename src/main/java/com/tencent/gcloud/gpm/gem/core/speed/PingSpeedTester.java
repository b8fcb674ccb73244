/*
 * Measures delay by timing count reachability probes and averaging only the ones that answered, in
 * milliseconds capped to the short range.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 用 InetAddress.isReachable 测速
 */
public class PingSpeedTester extends AbsSpeedTester {

    @Override
    protected short getDelayInternal(InetAddress address, int count, int timeoutInSecond) {
        long totalNanos = 0;
        int answered = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            try {
                // The timeout is converted from seconds to milliseconds. A probe that times out or
                // throws adds nothing to either the total or the count.
                if (address.isReachable(timeoutInSecond * 1000)) {
                    totalNanos += System.nanoTime() - start;
                    answered++;
                }
            } catch (IOException e) {
                GPMLogger.w(e, "Ping failed");
            }
        }
        if (answered == 0)
            return -1;
        // Two answers of 3 ms and 5 ms give 8,000,000 ns / 2 / 1,000,000 = 4. An average above
        // 32767 is capped at Short.MAX_VALUE.
        return (short) Math.min(totalNanos / answered / 1000000L, Short.MAX_VALUE);
    }
}
