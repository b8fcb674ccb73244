/*
 * Tests that LoginEventRecorder collects the steps of one login category and hands them to the
 * reporter passed to init. A report holds one step number per entry with its outcome text and the
 * ms since the previous step, plus any custom parameters. The tests reset the recorder's static
 * fields through reflection before each test. Robolectric's SystemClock.sleep moves the fake
 * clock, so the recorded times are exact.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginEventRecorderTest {
    /**
     * Acts as the reporter: it keeps the last map reported for each category, in the order the
     * categories were first reported.
     */
    private final Map<String, Map<String, String>> reports = new LinkedHashMap<>();

    /**
     * Writes a private static field of LoginEventRecorder, so each test starts with no hints and a
     * fresh event hub.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = LoginEventRecorder.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        set("sReportHints", null);
        set("sEventHub", new LoginEventHub());
    }

    @Test
    public void endingEventReportsCategoryAtOnce() {
        // Trace: steps 1, 2 and 3 come 0, 30 and 20 ms apart. Only step 3, whose last flag is
        // true, sends the report, with s<n> built as "<flag>_<text>" and t<n> as the gap. The
        // custom map's entries are merged into the report and then cleared.
        LoginEventRecorder.init(reports::put);
        Map<String, String> custom = new HashMap<>(Map.of("k", "v"));
        LoginEventRecorder.addCustomParams("gg", custom);
        LoginEventRecorder.record("gg", 1, true, false, "a", false);
        SystemClock.sleep(30);
        LoginEventRecorder.record("gg", 2, true, false, "b", false);
        assertEquals(0, reports.size());
        SystemClock.sleep(20);
        LoginEventRecorder.record("gg", 3, true, false, "c", true);
        assertEquals(Map.of("isBack", "0", "s1", "true_a", "t1", "0", "s2", "true_b", "t2", "30",
                "s3", "true_c", "t3", "20", "k", "v"), reports.get("gg"));
        assertEquals(0, custom.size());
        SystemClock.sleep(10);
        // A new step 1 after the ending step starts a fresh record that keeps none of the earlier
        // steps.
        LoginEventRecorder.record("gg", 1, false, false, "x", false);
        assertEquals(Map.of("isBack", "0", "s1", "false_x", "t1", "0"), reports.get("gg"));
    }

    @Test
    public void errorsAndActivityStop() {
        // init rejects a null reporter, and record throws IllegalStateException while no reporter
        // has been set.
        assertThrows(IllegalArgumentException.class, () -> LoginEventRecorder.init(null));
        assertThrows(IllegalStateException.class,
                () -> LoginEventRecorder.record("a", 1, true, false, "", false));
        LoginEventRecorder.init(reports::put);
        LoginEventRecorder.record("a", 1, true, false, "x", false);
        LoginEventRecorder.record("b", 1, true, true, "y", false);
        LoginEventRecorder.record("c", 1, true, false, "z", false);
        // Stopping an activity flushes pending records with isBack "1"; only category "a" reaches
        // the reporter here.
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals(Map.of("a", Map.of("isBack", "1", "s1", "true_x", "t1", "0")), reports);
    }
}
