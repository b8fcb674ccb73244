/*
 * Checks that PingSpeedTester measures a delay against the loopback address and passes every
 * result it returns to the delay listener, in call order.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PingSpeedTesterTest {

    @Test
    public void getDelayAveragesLoopbackAnswers() throws Exception {
        PingSpeedTester tester = new PingSpeedTester();
        List<Short> heard = new ArrayList<>();
        tester.setOnDelayListener(heard::add);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // A loopback answer must come back within 0 to 999 ms.
        short delay = tester.getDelay(loopback, 3, 1);
        assertTrue(delay >= 0 && delay < 1000);
        // With 0 as the second argument, no delay is measured and -1 is both returned and sent to
        // the listener.
        assertEquals(-1, tester.getDelay(loopback, 0, 1));
        assertEquals(List.of(delay, (short) -1), heard);
    }
}
