/*
 * Plays vibrations on the system Vibrator from three kinds of input: .act files, preset effects
 * and JSON patterns that run once or in a loop. Every play method picks one of two routes. When
 * useRichtap is set, it invokes extended VibrationEffect factories found by reflection; otherwise
 * it builds standard one-shot or waveform effects from the same data. init(Context) must run
 * first: it fetches the vibrator, starts a HandlerThread whose PatternHandler owns all loop state,
 * and tells that handler which route is active. Each single playback posts message 9 to drop a
 * pending loop iteration, vibrates, then posts message 2 with its length so the handler can resume
 * or end a loop afterwards.
 */
package com.tencent.kgvmp.haptic;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tencent.kgvmp.util.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HapticPlayer {
    /**
     * Null until init runs. Every public play method checks it first and only logs when it is
     * missing, so nothing vibrates before init.
     */
    private Vibrator vibrator;
    /**
     * Created by initHandlerThread. It receives every numbered message; stopLoopMessages uses it
     * without a null check, so the play paths rely on init having run.
     */
    private PatternHandler handler;
    /**
     * Replaced on each init call, and the previous thread is quit first so its looper does not
     * linger.
     */
    private HandlerThread handlerThread;
    /**
     * Starts true but is rewritten by setNonRichtap, which init calls. When false, playAct,
     * playEffect and playJsonPattern take the standard-API route instead of the reflective
     * factories.
     */
    private boolean useRichtap = true;
    /**
     * volatile is what makes the double-checked locking in getInstance correct: another thread
     * cannot see a reference to a not yet constructed player.
     */
    private volatile static HapticPlayer instance = null;

    private HapticPlayer() {
    }

    public static HapticPlayer getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating a player.
        if (instance == null) {
            synchronized (HapticPlayer.class) {
                if (instance == null) {
                    instance = new HapticPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Determine whether the system integrates the richtap software
     */
    @TargetApi(Build.VERSION_CODES.O)
    public boolean isRichtapSupported() {
        // Looks up nine static factory signatures on VibrationEffect on every call; the result is
        // not cached. A single missing method throws NoSuchMethodException and gives false.
        // Systems whose VibrationEffect only has the public factories therefore report false.
        try {
            Class vibrationEffectClass = Class.forName("android.os.VibrationEffect");
            vibrationEffectClass.getMethod("createOneShot", long.class, int.class);
            vibrationEffectClass.getMethod("createWaveform", new Class[]{long[].class, int.class});
            vibrationEffectClass.getMethod("createWaveform", new Class[]{long[].class, int[].class, int.class});
            vibrationEffectClass.getMethod("createExtPrebaked", new Class[]{String.class, int.class});
            vibrationEffectClass.getMethod("createEnvelope", int[].class, int[].class, int[].class, boolean.class, int.class);
            vibrationEffectClass.getMethod("createStream", new Class[]{FileDescriptor.class, String.class, int.class});
            vibrationEffectClass.getMethod("createPattern", new Class[]{int[].class, int[].class, int[].class, String[].class, int[].class, int[].class, int.class});
            vibrationEffectClass.getMethod("createLoopPattern", new Class[]{int[].class, int[].class, int[].class, String[].class, int[].class, int[].class, int.class});
            vibrationEffectClass.getMethod("createLoopParameter", new Class[]{int.class});
            return true;
        } catch (ClassNotFoundException e) {
            // A missing VibrationEffect class, as on systems before O, also ends in the shared
            // return false, but only with a stack trace.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.e("AACHapticUtils", "The system doesn't integrate richtap software");
        }
        return false;
    }



    /**
     * Whether playback uses the Android native interface instead of the richtap software
     */
    public boolean usesFallback() {
        // True when the factories are absent or the caller turned them off. The reflective probe
        // runs again on each call, so this is not a cheap check.
        return !isRichtapSupported() || !useRichtap;
    }

    /**
     * Turn on/off the richtap software when the system integrates the richtap software
     * @param disabled True: use Android native interface, false: use richtap code instead of android native code
     */
    public void setNonRichtap(boolean disabled) {
        // Needs init, because the mode must reach the handler thread. A request for the extended
        // route on a system without the factories is overridden. Example: disabled=false on such a
        // system gives useRichtap=false, and the message carries non-richtap=true.
        if(vibrator != null && handler != null) {
            if (isRichtapSupported()) {
                useRichtap = !disabled;
            } else {
                Logger.d("AACHapticUtils", "the system doesn't integrate richtap software");
                useRichtap = false;
            }
            // The handler reads the inverted flag under this key in case 8. It keeps its own copy
            // because the loop code runs on the handler thread.
            Bundle data = new Bundle();
            data.putBoolean("non-richtap", !useRichtap);
            Message message = handler.obtainMessage(8);
            message.setData(data);
            message.sendToTarget();
        } else {
            Logger.e("AACHapticUtils", "Please call the init interface");
        }


    }

    /**
     *
     * @param path The path of act file
     * @param amplitude The playback amplitude, on a scale of 255
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void playAct(String path, int amplitude) {
        // This is the only check on init here; the handler is used later without its own check.
        if (vibrator == null) {
            Logger.e("AACHapticUtils", "Please call the init method");
            return;
        }
        // A blank path, another extension or a missing file makes the call return with no log and
        // no vibration.
        if (!isValidFile(path, ".act")) {
            return;
        }
        // The standard route parses the whole file, including the per-sample timings and levels,
        // in playActFile.
        if (!useRichtap) {
            playActFile(path, amplitude);
            return;
        }
        // This first pass reads only the header to get the playback length. It skips 5 bytes,
        // reads 1 sample-rate byte, skips 2 bytes, then reads a 4-byte little-endian sample count.
        // Example: 48000 samples with rate code 0 give 48000/48 + 0.5 = 1000.5, so 1000 ms; with
        // code 1 they give 2000 ms.
        int duration = 0;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            byte[] header = new byte[5];
            fin.read(header);
            // On an empty file read() returns -1, which falls into the invalid-rate branch and
            // returns before anything plays.
            int samplinRate = fin.read();
            byte[] devide = new byte[2];
            fin.read(devide);
            byte[] lenByte = new byte[4];
            fin.read(lenByte);
            int signalLength = (int) bytesToLong(lenByte);
            if (samplinRate == 0) {
                // 48Khz
                duration = (int) ((1.0f * signalLength / 48.0f) + 0.5);
            } else if (samplinRate == 1) {
                // 24Khz
                duration = (int) ((1.0f * signalLength / 24.0f) + 0.5);
            } else {
                Logger.e("AACHapticUtils", "RTP samplerate is invalid");
                // Returning inside the try still runs the finally block, so the stream is closed.
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file is opened again because the first stream was closed in finally and had moved
        // past the header. The fresh descriptor handed to createStream starts at the beginning of
        // the file.
        try {
            fin = new FileInputStream(path);
            // Drops any queued loop iteration so it cannot fire while this stream is playing.
            // Message 2, sent below, decides whether the loop resumes afterwards.
            stopLoopMessages();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = null;
                try {
                    // Looked up at run time, so a system without this factory only logs
                    // NoSuchMethodException instead of failing to link.
                    Method method = VibrationEffect.class.getMethod("createStream",
                            new Class[]{FileDescriptor.class, String.class, int.class});
                    effect = (VibrationEffect) method.invoke(null,
                            new Object[]{fin.getFD(), path, amplitude});
                    vibrator.vibrate(effect);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                // Before O there is no way to pass the stream, so only a plain vibration of the
                // computed length runs.
                vibrator.vibrate(duration);
            }
            // Reports how long the vibrator is busy. If a loop was running, handler case 2
            // re-posts its next iteration after this delay, so the loop resumes with its remaining
            // count once the file has played.
            sendDelayMessage(duration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *
     * @param effect The preset effect to play
     * @param intensity The amplitude of code execution, the minimum is 1, the maximum is 100
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void playEffect(HapticEffects.Effect effect, int intensity) {
        // The effect must be non-null and the intensity must be 1 to 100. Otherwise the call only
        // logs.
        if (vibrator == null) {
            Logger.e("AACHapticUtils", "Please call the init method");
        } else {
            if (effect == null) {
                Logger.e("AACHapticUtils", "Effect is null");
            } else if (intensity >= 1 && intensity <= 100) {
                // Only the standard route and the pre-O branch play this length directly. On the
                // extended route it serves only as the delay sent to the handler.
                int duration = effect.getDuration();
                if (!useRichtap) {
                    // Converts percent to the 255 scale with integer division. Example: 50 gives
                    // 12750/100 = 127, and vibrateOneShot then clamps the result into 1..255.
                    vibrateOneShot(duration, intensity * 255 / 100);
                } else {
                    stopLoopMessages();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect vibrationEffect = null;
                        try {
                            Method method = VibrationEffect.class.getMethod("createExtPrebaked",
                                    new Class[]{String.class, int.class});
                            // The extended factory receives the effect name and the intensity as a
                            // percent, not rescaled to 255.
                            vibrationEffect = (VibrationEffect) method.invoke(null,
                                    new Object[]{effect.getName(), intensity});
                            vibrator.vibrate(vibrationEffect);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Before O, amplitude cannot be set, so the effect becomes a plain
                        // vibration of its duration.
                        vibrator.vibrate(duration);
                    }
                    // As in playAct, this lets the handler resume a paused loop or clear its state
                    // once the effect ends.
                    sendDelayMessage(duration);
                }
            } else {
                Logger.e("AACHapticUtils", "Strength must be between 1 and 100 inclusive (strength=" + intensity + ")");
            }
        }
    }



    public HapticPlayer init(Context context) {
        // Calling init again replaces the vibrator and restarts the handler thread, which discards
        // any running loop's queued messages and state.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Must come before setNonRichtap, which does nothing but log unless both vibrator and
        // handler are already set.
        initHandlerThread();
        // Chooses the extended route when the factories exist and the standard route otherwise,
        // and passes that choice to the new handler.
        setNonRichtap(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission is only checked and logged, never requested. A missing grant surfaces
            // later as FileNotFoundException when an .act file is opened.
            if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.e("AACHapticUtils", "READ_EXTERNAL_STOREAGE permission isn't granted");
            }
        }
        // Returns the singleton so calls can be chained after getInstance().
        return instance;
    }

    /**
     * Set the loop parameter
     * @param amplitude The amplitude for the following loops
     * @param interval The time interval between two loops
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void setLoopParameters(int amplitude, int interval) {
        // The change is applied on the handler thread in case 3, and only when no paused playback
        // is pending. The interval becomes the gap between loop iterations, which starts at 50 ms.
        if(vibrator != null && handler != null) {
            Bundle data = new Bundle();
            data.putInt("amplitude", amplitude);
            data.putInt("interval", interval);
            Message msg = handler.obtainMessage(3);
            msg.setData(data);
            msg.sendToTarget();
        } else {
            Logger.e("AACHapticUtils", "Please call the init method");
        }
    }

    /**
     * @param pattern The JSON string of the richtap pattern
     * @param loopCount Loop times
     * @param amplitude The overall amplitude of code execution, on a scale of 255
     */
    public void playLoopPattern(String pattern, int loopCount, int amplitude) {
        // A loop needs at least one run. One run is played at once by playJsonPattern without any
        // loop state, and more runs are handed to the handler as message 1.
        if(vibrator == null) {
            Logger.e("AACHapticUtils", "Please call the init method");
        } else {
            if (loopCount < 1) {
                Logger.e("AACHapticUtils", "The minimum count of loop pattern is 1");
            } else if (loopCount == 1) {
                playJsonPattern(pattern, amplitude);
            } else {
                Bundle data = new Bundle();
                data.putString("pattern", pattern);
                data.putInt("loopCount", loopCount);
                data.putInt("amplitude", amplitude);
                // The handler is used without its own null check; a non-null vibrator implies init
                // has created it.
                Message msg = handler.obtainMessage(1);
                msg.setData(data);
                msg.sendToTarget();
            }
        }
    }

    public void stop() {
        if (vibrator == null) {
            Logger.e("AACHapticUtils", "Please call the init method");
        } else {
            // Order matters. Message 9 drops a pending iteration, message 2 with -1 makes the
            // handler reset loopCount to 0 and drop pending messages 3 and 6, and cancel stops the
            // current vibration right away on the caller's thread.
            stopLoopMessages();
            sendDelayMessage(-1);
            vibrator.cancel();
        }
    }

    private void vibrateOneShot(int duration, int amplitude) {
        // Only the standard routes reach this method, which is why it logs the missing factories.
        Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
        stopLoopMessages();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot throws IllegalArgumentException for levels outside 1..255 other than
            // DEFAULT_AMPLITUDE, so the level is clamped. A 0 from a low intensity becomes 1.
            vibrator.vibrate(VibrationEffect.createOneShot(duration, Math.max(1, Math.min(amplitude,255))));
        } else {
            vibrator.vibrate(duration);
        }
        // The handler treats this playback like any other and may resume a paused loop after it.
        sendDelayMessage(duration);
    }

    private void playActFile(String path, int amplitude) {
        // Reads the full file layout. After the same 12 header bytes as playAct come a 4-byte
        // sample count, 16 skipped bytes, the signal samples (read only to move past them), a
        // 4-byte marker, and then one 2-byte time and one 2-byte level per sample, all
        // little-endian.
        Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
        int duration = 0;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            byte[] header = new byte[5];
            fin.read(header);
            int samplinRate = fin.read();
            byte[] devide = new byte[2];
            fin.read(devide);
            byte[] lenByte = new byte[4];
            fin.read(lenByte);
            int signalLength = (int)bytesToLong(lenByte);

            byte[] lenByte1 = new byte[4];
            fin.read(lenByte1);
            int length = (int) bytesToLong(lenByte1);
            // With no samples the method returns before posting message 2, so a running loop is
            // neither paused nor resumed.
            if(length == 0) {
                return;
            }
            byte[] if_patent = new byte[16];
            fin.read(if_patent);
            long[] timings = new long[length];
            int[] amplitudes = new int[length];
            // The signal length from the header sizes this buffer, so the stream reaches the
            // marker only when that count is right.
            byte[] signalData = new byte[signalLength];
            fin.read(signalData);
            byte[] vibData = new byte[4];
            fin.read(vibData);
            int vib = (int) bytesToLong(vibData);
            // Marker that precedes the vibration samples
            if(vib != 538968870) {
                return;
            }
            for (int i = 0; i < length; i++) {
                byte[] timeBytes = new byte[2];
                fin.read(timeBytes);
                // bytesToLong sign-extends two bytes through a short, so a stored time is read as
                // a signed value.
                timings[i] = (int) bytesToLong(timeBytes);
                byte[] ampBytes = new byte[2];
                fin.read(ampBytes);
                // Each stored level is scaled by amplitude/255 in long arithmetic. Example: level
                // 200 at amplitude 128 gives 25600/255 = 100.
                amplitudes[i] = (int) (bytesToLong(ampBytes) * amplitude / 255);
            }
            // The reported length comes from the signal sample count, not from the sum of the
            // timings, and is used only as the handler delay.
            if (samplinRate == 0) {
                // 48Khz
                duration = (int) ((1.0f * signalLength / 48.0f) + 0.5);
            } else if (samplinRate == 1) {
                // 24Khz
                duration = (int) ((1.0f * signalLength / 24.0f) + 0.5);
            } else {
                Logger.e("AACHapticUtils", "rtp samplerate is invalid");
                return;
            }
            stopLoopMessages();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The repeat index -1 plays the waveform once.
                vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
            } else {
                // Before O, the amplitudes are dropped, and the legacy call reads timings as
                // alternating off and on durations that start with off.
                vibrator.vibrate(timings, -1);
            }
            sendDelayMessage(duration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays a pattern once through the extended createPattern factory. Each event's start is
     * stored as the gap after the previous event's end. Example: events at RelativeTime 0 for 100
     * ms and at 150 for 50 ms give startTime [0, 50], durations [100, 50] and a total of 200 ms. A
     * rejected event ends the scan, and playback goes on with the arrays as they stand.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void playJsonPattern(String pattern, int amplitude) {
        if (!useRichtap) {
            playJsonPatternFallback(pattern, amplitude);
            return;
        }
        int duration = 0;
        try {
            JSONObject content = new JSONObject(pattern);
            JSONArray events = content.getJSONArray("Pattern");
            int eventCount;
            int type[];
            int startTime[];
            int ETDuration[];
            Vector<String> SNList;
            Vector<Integer> strengthList;
            Vector<Integer> pointList;
            String EFFECT;
            // Events past the sixteenth are ignored.
            eventCount = Math.min(events.length(), 16);
            type = new int[eventCount];
            startTime = new int[eventCount];
            ETDuration = new int[eventCount];
            SNList = new Vector<String>();
            strengthList = new Vector<Integer>();
            // The initial capacity of 12 holds one envelope's four points of three values each;
            // the Vector grows when several envelopes appear.
            pointList = new Vector<Integer>(4 * 3);

            int startTimeLast = 0;
            int durationLast = 0;
            for (int index = 0; index < eventCount; index++) {
                JSONObject event = events.getJSONObject(index).getJSONObject("Event");
                String eventType = event.getString("EventType");
                if (TextUtils.equals("PREBAKED", eventType)) {
                    // The codes 1, 0 and 2 for PREBAKED, SINE and ENVELOPE are the type values
                    // passed to createPattern.
                    type[index] = 1;
                    // RelativeTime is measured from the pattern start and may not fall before the
                    // previous event's end.
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        EFFECT = event.getString("SignalName");
                        // Accepts EFFECT1 through EFFECT18: a single digit 1 to 9, or a 1 followed
                        // by an optional 0 to 8.
                        if(TextUtils.isEmpty(EFFECT) || !EFFECT.matches("^EFFECT([1-9]|(1[0-8]?))$")) {
                            Logger.e("AACHapticUtils", "Event " + index + ": SignalName is invalid.");
                            break;
                        }
                        // Names and strengths are added only for PREBAKED events, so these lists
                        // follow prebaked order rather than event index.
                        SNList.add(EFFECT);
                        ETDuration[index] = event.getInt("Duration");
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                        int strength = event.getInt("Strength");
                        if (strength >= 1 && strength <= 100) {
                            strengthList.add(strength);
                        } else {
                            Logger.e("AACHapticUtils", "Event " + index + ": strength must be between 1 and 100 inclusive (strength=" + strength + ")");
                            break;
                        }
                    } else {
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast.");
                        break;
                    }
                } else if (TextUtils.equals("SINE", eventType)) {
                    type[index] = 0;
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        ETDuration[index] = event.getInt("Duration");
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                    } else {
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                        break;
                    }
                } else if (TextUtils.equals("ENVELOPE", eventType)) {
                    type[index] = 2;
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        ETDuration[index] = event.getInt("Duration");
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                        // Only the first four points are read. Each point is [time, level, curve].
                        // A level of 0.5 becomes 50, and anything above 1.0 is capped at 100. A
                        // curve outside 0 and 50..500 is stored as 0.
                        JSONArray pointArray = event.getJSONArray("Points");
                        for (int i = 0; i < 4; i++) {
                            JSONArray point = pointArray.getJSONArray(i);
                            int time = point.getInt(0);
                            int amp = Math.min((int)(point.getDouble(1) * 100), 100);
                            int curve = point.getInt(2);
                            pointList.add(time);
                            pointList.add(amp);
                            if(curve == 0 || (curve >= 50 && curve <= 500)) {
                                pointList.add(curve);
                            } else {
                                pointList.add(0);
                            }
                            // The fourth point's time must equal the event duration. This break
                            // ends the inner point loop, which is already at its last point, so
                            // the outer scan continues.
                            if(i == 3 && durationLast != time) {
                                Logger.e("AACHapticUtils", "Event " + index + ": the relative time of 4th point must be equal to duration");
                                break;
                            }
                        }
                    } else {
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                        break;
                    }

                } else {
                    Logger.e("AACHapticUtils", "Event " + index + ": Signal type is invalid");
                    break;
                }
            }
            // The total is the end of the last accepted event. A pattern longer than 30000 ms
            // plays nothing, and no running loop is interrupted.
            duration = startTimeLast + durationLast;
            if (duration > 30000) {
                Logger.e("AACHapticUtils", "Pattern's duration need less than 30000");
                return;
            }
            // The reflective call needs primitive arrays, so the Vectors are copied out.
            String[] EFFECT_LIST = new String[SNList.size()];
            SNList.copyInto(EFFECT_LIST);
            int[] strengths = new int[strengthList.size()];
            for (int i = 0; i < strengthList.size(); i++) {
                strengths[i] = strengthList.get(i);
            }
            int[] pointArray = new int[pointList.size()];
            for (int i = 0; i < pointList.size(); i++) {
                pointArray[i] = pointList.get(i);
            }
            // The pending loop iteration is dropped only after parsing succeeds, so a bad pattern
            // leaves a running loop untouched.
            stopLoopMessages();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = null;
                try {
                    Method method = VibrationEffect.class.getMethod("createPattern",
                            new Class[]{int[].class, int[].class, int[].class, String[].class, int[].class, int[].class, int.class});
                    effect = (VibrationEffect) method.invoke(null,
                            new Object[]{type, startTime, ETDuration, EFFECT_LIST, strengths, pointArray,amplitude});
                    vibrator.vibrate(effect);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                // Before O, the whole pattern collapses into one vibration lasting its total
                // length.
                vibrator.vibrate(duration);
            }
            sendDelayMessage(duration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a pattern into one standard waveform with two slots per event: an even slot holds the
     * silent gap since the previous event's end, and an odd slot holds the event's duration at a
     * level. Example: events 0/100 and 150/50 give times [0, 100, 50, 50] and levels [0, x, 0, y].
     */
    private void playJsonPatternFallback(String pattern, int amplitude) {
        Logger.d("AACHapticUtils", "The system doesn't integrate richtap software");
        try {
            JSONObject content = new JSONObject(pattern);
            JSONArray events = content.getJSONArray("Pattern");
            int eventCount = Math.min(events.length(), 16);
            long[] times = new long[2 * eventCount];
            int[] amplitudes = new int[2 * eventCount];
            int startTimeLast = 0;
            int durationLast = 0;
            for (int index = 0; index < eventCount; index++) {
                JSONObject event = events.getJSONObject(index).getJSONObject("Event");
                String eventType = event.getString("EventType");
                if (TextUtils.equals("PREBAKED", eventType)) {
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        times[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        amplitudes[2 * index] = 0;
                        times[(2 * index) + 1] = event.getInt("Duration");
                        float strengthInF = event.getInt("Strength") * 255 / 100 * 1.0f;
                        // Strength goes from percent to the 255 scale, then is scaled by
                        // amplitude/255 and clamped to 1..255, as in a loop. Strength 80 at
                        // amplitude 255 gives 204.
                        int ampInF = (int) (strengthInF * amplitude / 255.0f);
                        amplitudes[(2 * index) + 1] = Math.max(1, Math.min(ampInF, 255));
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                    } else {
                        // An overlapping event here is logged without break. Its slots stay 0, and
                        // the previous end time carries on to the next event.
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast.");
                    }
                } else if (TextUtils.equals("SINE", eventType)) {
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        times[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        amplitudes[2 * index] = 0;
                        times[(2 * index) + 1] = event.getInt("Duration");
                        // Sine events have no strength on this route, so they play at the overall
                        // amplitude, clamped into 1..255.
                        amplitudes[(2 * index) + 1] = Math.max(1, Math.min(amplitude, 255));
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                    } else {
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast.");
                    }
                } else if (TextUtils.equals("ENVELOPE", eventType)) {
                    if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                        times[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                        amplitudes[2 * index] = 0;
                        times[(2 * index) + 1] = event.getInt("Duration");
                        JSONArray pointArray = event.getJSONArray("Points");
                        // An envelope becomes a flat level: the larger of the second and third
                        // point levels on the 255 scale, then scaled by amplitude. Example: 0.4
                        // and 0.8 at amplitude 255 give max(102, 204) = 204.
                        int amp = Math.max(Math.min((int) (pointArray.getJSONArray(1).getDouble(1) * 255), 255),
                                Math.min((int) (pointArray.getJSONArray(2).getDouble(1) * 255), 255));
                        // Math.max keeps the odd slot from reaching 0, which the waveform would
                        // treat as off.
                        amplitudes[(2 * index) + 1] = Math.max(1, (int) (1.0f * amp * amplitude / 255.0f));
                        startTimeLast = event.getInt("RelativeTime");
                        durationLast = event.getInt("Duration");
                        if (pointArray.getJSONArray(3).getInt(0) != durationLast) {
                            Logger.e("AACHapticUtils", "Event " + index + ": the relative time of 4th point must be equal to duration");
                            // This break stops the scan. Slots for later events keep zero time and
                            // zero level.
                            break;
                        }
                    } else {
                        Logger.e("AACHapticUtils", "Event " + index + ": the RelativeTime needs smaller than the sum of startTimeLast and durationLast.");
                    }
                } else {
                    Logger.e("AACHapticUtils", "Event " + index + ": signal type is invalid");
                    break;
                }
            }
            // The duration follows the last accepted event, not the length of the arrays.
            int duration = startTimeLast + durationLast;
            if (duration > 30000) {
                Logger.e("AACHapticUtils", "Pattern's duration is less than 30000");
                return;
            }
            stopLoopMessages();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // createWaveform rejects negative timings and levels outside 0..255 with
                // IllegalArgumentException, which the catch below absorbs without playing.
                vibrator.vibrate(VibrationEffect.createWaveform(times, amplitudes, -1));
            } else {
                vibrator.vibrate(times, -1);
            }
            sendDelayMessage(duration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initHandlerThread() {
        // Quitting the old thread on re-init drops its pending loop messages along with the old
        // handler's state.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("tgpa_loop_pattern");
        handlerThread.start();
        // getLooper waits until the started thread has created its looper, so the handler is bound
        // to a live queue.
        handler = new PatternHandler(handlerThread.getLooper());
    }

    private void stopLoopMessages() {
        // Removes only a queued iteration; the current vibration keeps running. Because it goes
        // through the queue, it is handled before any message 2 the caller posts next.
        handler.sendEmptyMessage(9);
    }

    /**
     * Reads little-endian bytes for lengths 1, 2, 4 and 8, and returns 0 for any other length. The
     * byte, short and int casts sign-extend. Example: {0x10, 0x27} gives 10000, {0xFF, 0xFF} gives
     * -1, and {0x80, 0xBB, 0, 0} gives 48000.
     */
    private long bytesToLong(byte[] bytes) {
        int size = bytes.length;
        if(size == 1) {
            return (byte)(bytes[0] & 0xff);
        } else  if (size == 2) {
            return (short)((bytes[1] & 0xff) << 8 | (bytes[0] & 0xff) << 0);
        } else if (size == 4) {
            return (int)((bytes[3] & 0xff) << 24
                    | (bytes[2] & 0xff) << 16
                    | (bytes[1] & 0xff) << 8
                    | (bytes[0] & 0xff) << 0);
        } else if (size == 8) {
            return (long) (bytes[7] & 0xff) << 56
                    | (long) (bytes[6] & 0xff) << 48
                    | (long) (bytes[5] & 0xff) << 40
                    | (long) (bytes[4] & 0xff) << 32
                    | (long) (bytes[3] & 0xff) << 24
                    | (long) (bytes[2] & 0xff) << 16
                    | (long) (bytes[1] & 0xff) << 8
                    | (long) (bytes[0] & 0xff) << 0;
        }
        return 0;
    }



    /**
     * Message 2 carries how long the current playback lasts. The value -1 is the stop signal that
     * makes the handler reset its loop state.
     */
    private void sendDelayMessage(long delay) {
        if (vibrator == null || handler == null) {
            Logger.e("AACHapticUtils", "Please call the init method");
            return;
        }
        Bundle data = new Bundle();
        data.putLong("delay", delay);
        Message msg = handler.obtainMessage(2);
        msg.setData(data);
        msg.sendToTarget();
    }

    private boolean isValidFile(String path, String extension) {
        // A path that is only whitespace is rejected as blank.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path.trim())) {
            return false;
        }
        if (!path.trim().endsWith(extension)) {
            return false;
        }
        // Existence is checked on the path exactly as given.
        return new File(path).exists();
    }

    /**
     * Runs on the handler thread and owns all loop state. Message 1 loads and starts a loop, 5
     * plays one iteration, 2 pauses around an outside playback, 3 changes amplitude and interval,
     * 6 ends the loop, 8 switches route, and 9 drops a pending iteration.
     */
    private class PatternHandler extends Handler {
        private final String tag = "VibrationHandler";
        /**
         * Length in ms of one iteration, set by parsing. It spaces iterations and times the final
         * cancel.
         */
        private int totalDuration = 0;
        /**
         * The pause in ms between iterations, added to totalDuration when the next one is
         * scheduled.
         */
        private int interval = 50;
        /**
         * The overall loop level on the 255 scale, passed to the extended factories or used to
         * scale envelope levels.
         */
        private int amplitude = 255;
        /**
         * Iterations still to play. Case 5 counts it down, and case 2 resumes the loop only while
         * it is above 0.
         */
        private int loopCount = 0;
        private String pattern;
        /**
         * The handler's copy of the route, set only by message 8. It selects both the parser and
         * the playback branch in case 5.
         */
        private boolean nonRichtap = false;
        /**
         * Set when an outside playback interrupts the loop and cleared when the next iteration
         * plays. While set, case 3 ignores parameter changes.
         */
        private boolean paused = false;
        private int count;
        /**
         * These six arrays feed the extended createLoopPattern call. A successful parse on that
         * route replaces them all.
         */
        private int types[];
        private int startTimes[];
        private int durations[];
        private String signalNames[];
        private int strengths[];
        private int pointValues[];
        /**
         * Gap and level pairs for the standard route. Levels are stored unscaled and scaled again
         * in each iteration.
         */
        private long envelopeTimes[];
        private int envelopeAmplitudes[];

        private PatternHandler(Looper looper) {
            super(looper);
        }


        /**
         * Returns loop state to its defaults but keeps the parsed arrays and the route flag.
         * Because message 1 resets before reading its bundle, loop parameters set earlier go back
         * to 50 ms and 255.
         */
        private void reset() {
            totalDuration = 0;
            paused = false;
            interval = 50;
            amplitude = 255;
            loopCount = 0;
            pattern = null;
            count = 0;
        }

        /**
         * Returns false when the pattern cannot be read, so that no stale or missing arrays are
         * played.
         */
        private boolean parsePattern(String pattern) {
            // On the standard route the pattern is parsed into gap and level pairs instead of the
            // extended arrays.
            if (nonRichtap) {
                return parseEnvelopePattern(pattern);
            }
            try {
                JSONObject content = new JSONObject(pattern);
                JSONArray events = content.getJSONArray("Pattern");
                int eventCount;
                int type[];
                int startTime[];
                int ETDuration[];
                Vector<String> SNList;
                Vector<Integer> strengthList;
                Vector<Integer> pointList;
                String EFFECT;
                // Events past the sixteenth are ignored, as in playJsonPattern.
                eventCount = Math.min(events.length(), 16);
                type = new int[eventCount];
                startTime = new int[eventCount];
                ETDuration = new int[eventCount];
                SNList = new Vector<String>();
                strengthList = new Vector<Integer>();
                pointList = new Vector<Integer>(4 * 3);
                int startTimeLast = 0;
                int durationLast = 0;
                for (int index = 0; index < eventCount; index++) {
                    JSONObject event = events.getJSONObject(index).getJSONObject("Event");
                    String eventType = event.getString("EventType");
                    if (TextUtils.equals("PREBAKED", eventType)) {
                        type[index] = 1;
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            EFFECT = event.getString("SignalName");
                            // The same EFFECT1 to EFFECT18 rule as playJsonPattern, written with
                            // an extra group.
                            if (TextUtils.isEmpty(EFFECT) || !EFFECT.matches("^EFFECT(([1-9])|(1[0-8]?))$")) {
                                Logger.e(tag, "Event " + index + ": SignalName is invalid.");
                                break;
                            }
                            SNList.add(EFFECT);
                            ETDuration[index] = event.getInt("Duration");
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                            int strength = event.getInt("Strength");
                            if (strength >= 1 && strength <= 100) {
                                strengthList.add(strength);
                            } else {
                                Logger.e(tag, "Event " + index + "amplitude must be between 1 and 100 inclusive (amplitude=" + strength + ")");
                                break;
                            }
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else if (TextUtils.equals("SINE", eventType)) {
                        type[index] = 0;
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            ETDuration[index] = event.getInt("Duration");
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime of needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else if (TextUtils.equals("ENVELOPE", eventType)) {
                        type[index] = 2;
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            startTime[index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            ETDuration[index] = event.getInt("Duration");
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                            JSONArray pointArray = event.getJSONArray("Points");
                            for (int i = 0; i < 4; i++) {
                                JSONArray point = pointArray.getJSONArray(i);
                                int time = point.getInt(0);
                                int amp = Math.min((int) (point.getDouble(1) * 100), 100);
                                int curve = point.getInt(2);
                                pointList.add(time);
                                pointList.add(amp);
                                if (curve == 0 || (curve >= 50 && curve <= 500)) {
                                    pointList.add(curve);
                                } else {
                                    pointList.add(0);
                                }
                                // Unlike playJsonPattern, there is no break here, so the remaining
                                // points are still read and the event is kept after logging.
                                if (i == 3 && durationLast != time) {
                                    Logger.e(tag, "Event " + index + ": the relative time of 4th point must be equal to duration");
                                }
                            }
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime of needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else {
                        // An unknown event type is logged and skipped, and the scan continues.
                        Logger.e(tag, "Event " + index + ": Signal type is invalid");
                    }
                }
                totalDuration = startTimeLast + durationLast;
                // Unlike playJsonPattern, a total above 30000 ms is only logged, and the loop
                // still plays.
                if (totalDuration > 30000) {
                    Logger.e(tag, ": Pattern's duration needs less than 30000");
                }
                this.count = eventCount;
                // Fresh arrays of length eventCount replace the fields, so each new loop's data
                // stands apart from the parsing locals.
                this.types = Arrays.copyOf(type, this.count);
                this.startTimes = Arrays.copyOf(startTime, this.count);
                this.durations = Arrays.copyOf(ETDuration, this.count);
                this.signalNames = new String[SNList.size()];
                SNList.copyInto(this.signalNames);
                this.strengths = new int[strengthList.size()];
                for (int i = 0; i < strengthList.size(); i++) {
                    this.strengths[i] = strengthList.get(i);
                }
                this.pointValues = new int[pointList.size()];
                for (int i = 0; i < pointList.size(); i++) {
                    this.pointValues[i] = pointList.get(i);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }

        private boolean parseEnvelopePattern(String pattern) {
            try {
                JSONObject content = new JSONObject(pattern);
                JSONArray events = content.getJSONArray("Pattern");
                int eventCount = Math.min(events.length(), 16);
                // The arrays are sized for every allowed event, so events after a break keep zero
                // gaps and zero levels.
                this.envelopeTimes = new long[2 * eventCount];
                this.envelopeAmplitudes = new int[2 * eventCount];
                int startTimeLast = 0;
                int durationLast = 0;
                for (int index = 0; index < eventCount; index++) {
                    JSONObject event = events.getJSONObject(index).getJSONObject("Event");
                    String eventType = event.getString("EventType");
                    if (TextUtils.equals("PREBAKED", eventType)) {
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            this.envelopeTimes[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            this.envelopeAmplitudes[2 * index] = 0;
                            this.envelopeTimes[(2 * index) + 1] = event.getInt("Duration");
                            // Multiplying before dividing keeps precision with integer arithmetic.
                            // Example: 80 * 255 = 20400, then /100 gives 204, while 80/100 first
                            // would give 0.
                            int scaledStrength = event.getInt("Strength") * 255;
                            this.envelopeAmplitudes[(2 * index) + 1] = scaledStrength / 100;
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else if (TextUtils.equals("SINE", eventType)) {
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            this.envelopeTimes[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            this.envelopeAmplitudes[2 * index] = 0;
                            this.envelopeTimes[(2 * index) + 1] = event.getInt("Duration");
                            // Sine events are stored at full level, and case 5 scales them by the
                            // loop amplitude.
                            this.envelopeAmplitudes[(2 * index) + 1] = 255;
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else if (TextUtils.equals("ENVELOPE", eventType)) {
                        if (event.getInt("RelativeTime") >= startTimeLast + durationLast) {
                            this.envelopeTimes[2 * index] = event.getInt("RelativeTime") - startTimeLast - durationLast;
                            this.envelopeAmplitudes[2 * index] = 0;
                            this.envelopeTimes[(2 * index) + 1] = event.getInt("Duration");
                            JSONArray pointArray = event.getJSONArray("Points");
                            // An envelope is stored as the larger of its second and third point
                            // levels on the 255 scale, before any amplitude scaling.
                            this.envelopeAmplitudes[(2 * index) + 1] = Math.max(Math.min((int) (pointArray.getJSONArray(1).getDouble(1) * 255), 255), Math.min((int) (pointArray.getJSONArray(2).getDouble(1) * 255), 255));
                            startTimeLast = event.getInt("RelativeTime");
                            durationLast = event.getInt("Duration");
                            if (pointArray.getJSONArray(3).getInt(0) != durationLast) {
                                Logger.e(tag, "Event " + index + ": the relative time of 4th point must be equal to duration");
                            }
                        } else {
                            Logger.e(tag, "Event " + index + ": The RelativeTime needs smaller than the sum of startTimeLast and durationLast");
                            break;
                        }
                    } else {
                        Logger.e(tag, "Event " + index + ": Signal type is invalid");
                        break;
                    }
                }
                totalDuration = startTimeLast + durationLast;
                if (totalDuration > 30000) {
                    Logger.e(tag, "Pattern's duration needs less than 30000");
                }
                // Returns true even when the scan stopped early, so the partly filled arrays are
                // still played.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }



        /**
         * Messages 4 and unknown codes fall through the switch without effect.
         */
        @TargetApi(Build.VERSION_CODES.P)
        @Override
        public void handleMessage(Message msg) {
            long delay;
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1:
                    // Drops a pending iteration and a pending final cancel from an earlier loop
                    // before the new one takes over.
                    removeMessages(5);
                    removeMessages(6);
                    reset();
                    this.pattern = data.getString("pattern");
                    this.amplitude = data.getInt("amplitude");
                    this.loopCount = data.getInt("loopCount");
                    // A successful parse starts the first iteration at once. A failed parse resets
                    // again, so loopCount is 0 and no later message 2 can restart it.
                    if (parsePattern(pattern)) {
                        sendEmptyMessage(5);
                    } else {
                        reset();
                    }
                    break;
                case 2:
                    // Pending parameter changes and the final cancel are dropped, so the loop's
                    // end cannot cut short the playback that caused this message.
                    removeMessages(3);
                    removeMessages(6);
                    delay = data.getLong("delay");
                    // A stop (-1), or no loop in progress, clears the state instead of scheduling
                    // anything.
                    if (delay == -1 || loopCount <= 0) {
                        reset();
                        break;
                    } else {
                        // The next iteration is re-posted to start when the outside playback ends.
                        // Example: a 300 ms effect during a loop resumes the loop 300 ms later
                        // with its remaining count.
                        paused = true;
                        sendEmptyMessageDelayed(5, delay);
                        break;
                    }
                case 3:
                    // While paused, new amplitude and interval values are ignored rather than
                    // queued.
                    if (!paused) {
                        this.amplitude = data.getInt("amplitude");
                        this.interval = data.getInt("interval");
                        if (!nonRichtap) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                VibrationEffect effect = null;
                                try {
                                    // On the extended route the new amplitude is also sent to the
                                    // vibrator at once. On the standard route it takes effect when
                                    // case 5 scales the next iteration.
                                    Method method = VibrationEffect.class.getMethod("createLoopParameter",
                                            new Class[]{int.class});
                                    effect = (VibrationEffect) method.invoke(null,
                                            new Object[]{this.amplitude});
                                    vibrator.vibrate(effect);
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                    Logger.d(tag, "The system doesn't integrate richtap software");
                                    return;
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    } else {
                        break;
                    }
                case 5:
                    if (nonRichtap) {
                        // Even slots are gaps and stay 0. Odd slots hold the unscaled level of
                        // each event and are scaled here by the current loop amplitude, so an
                        // amplitude set through message 3 applies to the next iteration. Example:
                        // 200 at amplitude 128 gives 100. Math.max keeps a tiny product at 1,
                        // because 0 in a waveform means off, and Math.min keeps a strength above
                        // 100 at 255.
                        int[] amp = Arrays.copyOf(this.envelopeAmplitudes, this.envelopeAmplitudes.length);
                        for (int i = 0; i < amp.length; i++) {
                            if (i % 2 == 0) {
                                amp[i] = 0;
                            } else {
                                amp[i] = Math.max(1, Math.min((int) (amp[i] * 1.0 * this.amplitude / 255.0), 255));
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createWaveform(this.envelopeTimes, amp, -1));
                        } else {
                            // Before O, the level array is dropped and the legacy call plays the
                            // times as alternating off and on spans.
                            vibrator.vibrate(this.envelopeTimes, -1);
                        }
                    } else {
                        // Before O this branch plays nothing, but the count-down and scheduling
                        // below still run.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            VibrationEffect effect = null;
                            try {
                                Method method = VibrationEffect.class.getMethod("createLoopPattern",
                                        new Class[]{int[].class, int[].class, int[].class, String[].class, int[].class, int[].class, int.class});
                                effect = (VibrationEffect) method.invoke(null,
                                        new Object[]{this.types, this.startTimes, this.durations, this.signalNames, this.strengths, this.pointValues, this.amplitude});
                                vibrator.vibrate(effect);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                Logger.d(tag, "The system doesn't integrate richtap software");
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    paused = false;
                    // Example: loopCount 3, totalDuration 200 and interval 50 play iterations at
                    // 0, 250 and 500 ms, then post the final cancel at 700 ms.
                    loopCount--;
                    if (loopCount > 0) {
                        sendEmptyMessageDelayed(5, totalDuration + interval);
                        break;
                    } else {
                        // After the last iteration, the cancel is timed for when that iteration
                        // finishes.
                        sendEmptyMessageDelayed(6, totalDuration);
                        return;
                    }
                case 6:
                    reset();
                    // Clears the loop state and stops the vibrator after the last iteration.
                    vibrator.cancel();
                    break;
                case 7:
                    // Clears the loop state without touching the vibrator.
                    reset();
                    break;
                case 8:
                    // Only later parses and iterations see the new route; arrays already parsed
                    // are kept.
                    this.nonRichtap = data.getBoolean("non-richtap");
                    break;
                case 9:
                    // Removes only a pending iteration. loopCount is kept, so a following message
                    // 2 can resume the loop.
                    removeMessages(5);
                    break;
            }
        }
    }


}
