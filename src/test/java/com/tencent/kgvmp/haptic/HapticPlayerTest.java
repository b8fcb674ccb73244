/*
 * Tests HapticPlayer's effect, .act file and pattern playback by reading back the step segments
 * that the shadow vibrator recorded. Patterns are written in a loose JSON-like text built by ev
 * and pat. Repeat loops run on the player's own handler thread, so tests drive that thread's
 * looper to reach later loops. setUp clears the singleton and calls init again for each test.
 * played() formats each segment as duration:amplitude on a 0 to 255 scale, with off gaps shown as
 * amplitude 0.
 */
package com.tencent.kgvmp.haptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HapticPlayerTest {
    /**
     * A 10 ms gap, a 100 ms sine, a 90 ms gap, then a 50 ms prebaked effect at strength 80; the
     * pattern spans 250 ms.
     */
    private static final String P = pat(ev("SINE", 10, 100, ""), ev("PREBAKED", 200, 50, ",Strength:80,SignalName:EFFECT3"));
    private HapticPlayer player;
    private Vibrator vibrator;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HapticPlayer.class, "instance", null);
        Context context = RuntimeEnvironment.getApplication();
        vibrator = context.getSystemService(Vibrator.class);
        player = HapticPlayer.getInstance().init(context);
        // Runs whatever init posted to the handler thread, so the player is ready before any test
        // calls it.
        idle(0);
    }

    private static String ev(String type, int at, int ms, String more) {
        return "{Event:{EventType:" + type + ",RelativeTime:" + at + ",Duration:" + ms + more + "}}";
    }

    private static String pat(String... events) {
        return "{Pattern:[" + String.join(",", events) + "]}";
    }

    private ShadowLooper looper() {
        // The looper of the player's private handler thread, where repeat loops are posted.
        HandlerThread thread = ReflectionHelpers.getField(player, "handlerThread");
        return shadowOf(thread.getLooper());
    }

    private void idle(long ms) {
        looper().idleFor(Duration.ofMillis(ms));
    }

    private String played() {
        List<StepSegment> steps = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        StringBuilder sb = new StringBuilder();
        for (StepSegment step : steps) {
            // Amplitude is stored as a 0 to 1 fraction, so it is scaled back by 255 and rounded.
            sb.append(' ').append(step.getDuration()).append(':').append(Math.round(step.getAmplitude() * 255));
        }
        return sb.toString().trim();
    }

    private String act(String ext, int rate, int count, int marker) throws Exception {
        File file = File.createTempFile("hap", ext);
        // Layout: byte 5 holds rate, the int at 12 holds count and the int at 32 holds marker.
        // Samples start at 36 as little-endian short pairs, (20+i, 200-i), 4 bytes per sample.
        ByteBuffer b = ByteBuffer.allocate(36 + 4 * count).order(ByteOrder.LITTLE_ENDIAN);
        b.put(5, (byte) rate).putInt(12, count).putInt(32, marker).position(36);
        for (int i = 0; i < count; i++) {
            b.putShort((short) (20 + i)).putShort((short) (200 - i));
        }
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    @Test
    public void playEffectPlaysDurationAtScaledIntensity() {
        player.playEffect(new HapticEffects.Effect("E", 100), 50);
        // Intensity 50 of 100 gives 255 × 0.5 = 127.5, shown as 127.
        assertEquals("100:127", played());
    }

    @Test
    public void playEffectRejectsBadInputAndNoInit() {
        // Intensity must be 1 to 100 and the effect non-null; an instance that was never
        // initialized plays nothing either.
        player.playEffect(null, 50);
        player.playEffect(new HapticEffects.Effect("E", 100), 0);
        player.playEffect(new HapticEffects.Effect("E", 100), 101);
        ReflectionHelpers.setStaticField(HapticPlayer.class, "instance", null);
        HapticPlayer.getInstance().playEffect(new HapticEffects.Effect("E", 100), 50);
        assertEquals("", played());
    }

    @Test
    public void playActPlaysScaledSamples() throws Exception {
        player.playAct(act(".act", 0, 2, 538968870), 128);
        // Each sample pair gives a duration and a strength scaled by 128/255: 200 gives about
        // 100.4, shown as 100, and 199 gives about 99.9, shown as 99.
        assertEquals("20:100 21:99", played());
    }

    @Test
    public void playActRejectsBadFiles() throws Exception {
        // Rejected in turn: a non-.act extension, a missing file, rate 2, zero samples, and a
        // marker one off the accepted value.
        player.playAct(act(".bin", 0, 2, 538968870), 128);
        player.playAct("/none/x.act", 128);
        player.playAct(act(".act", 2, 2, 538968870), 128);
        player.playAct(act(".act", 0, 0, 538968870), 128);
        player.playAct(act(".act", 0, 2, 538968871), 128);
        assertEquals("", played());
    }

    @Test
    public void oneLoopPlaysPatternAtOnce() {
        String envelope = ev("ENVELOPE", 300, 40, ",Points:[[0,0,0],[10,0.4,0],[20,0.8,0],[40,0,0]]");
        player.playLoopPattern(pat(ev("SINE", 10, 100, ""), ev("PREBAKED", 200, 50, ",Strength:80,SignalName:EFFECT3"), envelope), 1, 128);
        // Trace: 10 off, 100 of sine at 128, 90 off up to 200, then 50 of prebaked at 80% of 128 ≈
        // 102. Then 50 off up to 300 and the 40 ms envelope at its 0.8 peak ≈ 102.
        assertEquals("10:0 100:128 90:0 50:102 50:0 40:102", played());
        ShadowVibrator.reset();
        player.playLoopPattern(P, 1, 255);
        String once = played();
        ShadowVibrator.reset();
        // With two loops the first loop still plays at once, identical to the single-loop run.
        player.playLoopPattern(P, 2, 255);
        idle(0);
        assertEquals("10:0 100:255 90:0 50:204", once);
        assertEquals(once, played());
    }

    @Test
    public void patternRules() {
        String[] many = new String[17];
        for (int i = 0; i < 17; i++) {
            many[i] = ev("SINE", i * 20, 10, "");
        }
        player.playLoopPattern(pat(many), 1, 100);
        // 17 events yield a 32-entry vibrator pattern, i.e. 16 off/on pairs.
        assertEquals(32, shadowOf(vibrator).getPattern().length);
        player.playLoopPattern(pat(ev("SINE", 0, 100, ""), ev("SINE", 50, 50, ""),
                ev("PREBAKED", 150, 50, ",Strength:0,SignalName:EFFECT19")), 1, 128);
        // A sine that starts before the previous one ends is played with 0 duration, and prebaked
        // strength 0 still gives amplitude 1.
        assertEquals("0:0 100:128 0:0 0:0 50:0 50:1", played());
        ShadowVibrator.reset();
        // One loop of an event at 29950 ms plays nothing, while the two-loop run below plays it at
        // full length.
        player.playLoopPattern(pat(ev("SINE", 29950, 100, "")), 1, 100);
        assertEquals("", played());
        player.playLoopPattern(pat(ev("SINE", 0, 100, ""), ev("SINE", 50, 50, "")), 2, 128);
        idle(0);
        assertEquals("0:0 100:128 0:0 0:1", played());
        player.playLoopPattern(pat(ev("SINE", 29950, 100, "")), 2, 255);
        idle(0);
        assertEquals("29950:0 100:255", played());
        ShadowVibrator.reset();
        // Strength 150 is capped at full amplitude 255.
        player.playLoopPattern(pat(ev("PREBAKED", 0, 50, ",Strength:150,SignalName:EFFECT3")), 2, 255);
        idle(0);
        assertEquals("0:0 50:255", played());
    }

    @Test
    public void malformedPatternsPlayNothing() {
        // An envelope with only three points is malformed; neither it nor the truncated text below
        // plays anything, even after 2 s of loop time.
        String three = pat(ev("ENVELOPE", 0, 40, ",Points:[[0,0,0],[10,0.4,0],[20,0.8,0]]"));
        player.playLoopPattern(three, 1, 255);
        player.playLoopPattern(P, 2, 255);
        idle(0);
        ShadowVibrator.reset();
        player.playLoopPattern("{Pattern:", 2, 255);
        player.playLoopPattern(three, 2, 255);
        idle(2000);
        assertEquals("", played());
    }

    @Test
    public void loopsRunOnHandlerWithIntervalAndNewParameters() {
        player.playLoopPattern(P, 3, 128);
        idle(0);
        assertEquals("10:0 100:128 90:0 50:102", played());
        // Raises intensity to 255 and sets a 500 ms interval for the remaining loops.
        player.setLoopParameters(255, 500);
        ShadowVibrator.reset();
        // The second loop still comes 300 ms after the first.
        idle(299);
        assertEquals("", played());
        idle(1);
        assertEquals("10:0 100:255 90:0 50:204", played());
        ShadowVibrator.reset();
        // The third loop comes 750 ms after the second: the 250 ms pattern span plus the 500 ms
        // interval.
        idle(749);
        assertEquals("", played());
        idle(1);
        assertEquals("10:0 100:255 90:0 50:204", played());
        assertFalse(shadowOf(vibrator).isCancelled());
        // 250 ms after the last loop starts, its span is over and the vibrator is cancelled.
        idle(250);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void stopCancelsVibratorAndPendingLoops() {
        player.playLoopPattern(P, 3, 128);
        idle(0);
        // stop cancels the vibrator at once and removes the pending loops, so 2 s of looper time
        // plays nothing.
        player.stop();
        assertTrue(shadowOf(vibrator).isCancelled());
        ShadowVibrator.reset();
        idle(2000);
        assertEquals("", played());
        // With the looper paused, a stop issued before playLoopPattern does not cancel the new
        // loops: the second loop still plays 300 ms later.
        looper().pause();
        player.stop();
        player.playLoopPattern(P, 2, 128);
        idle(0);
        ShadowVibrator.reset();
        idle(300);
        assertEquals("10:0 100:128 90:0 50:102", played());
    }

    @Test
    public void fallbackWithoutRichtap() {
        ReflectionHelpers.setStaticField(HapticPlayer.class, "instance", null);
        // A fresh instance that has not been initialized reports no Richtap support and uses the
        // fallback. setNonRichtap on it only logs a request to call init.
        HapticPlayer fresh = HapticPlayer.getInstance();
        assertFalse(fresh.isRichtapSupported());
        assertTrue(fresh.usesFallback());
        fresh.setNonRichtap(false);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AACHapticUtils");
        assertEquals("Please call the init interface", logs.get(logs.size() - 1).msg);
        // Even the initialized player keeps using the fallback after setNonRichtap(false).
        player.setNonRichtap(false);
        assertTrue(player.usesFallback());
    }
}
