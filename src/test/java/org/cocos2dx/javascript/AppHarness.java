package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app's activity as Android does and reads back what the app sent to the script side.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static ActivityController<GameActivity> start(Intent intent) {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<GameActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by this many milliseconds. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets real time pass for the app's timers and worker threads, then runs what they posted. */
    public static void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
        idle();
    }

    /** A static method by name, private ones too, as the game's scripts call Java. */
    public static Object call(Class<?> clazz, String name, Object... args) throws Exception {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(null, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Every script the engine was given, in order. */
    public static List<String> scripts() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
