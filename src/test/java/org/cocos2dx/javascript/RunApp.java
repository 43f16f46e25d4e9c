/*
 * Reads the script named by the "calls" property and may turn a leading start line into a
 * deep-link intent. It registers a task whose top is GameActivity, builds the activity through
 * setup, and then feeds each remaining line to doLine. A failing line is printed and does not stop
 * the run, and settle runs after start and after every line. The fields carry state from line to
 * line: the current activity controller, and how many toasts and log entries and which dialog have
 * already been printed, so each is reported only once.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Starts the app under Robolectric as Android starts it, then does each line of the file named by
 * -Dcalls, as the game's scripts and the device would. README lists the lines it understands.
 * Besides the scripts, it prints what the device shows or starts and the Firebase stand-ins' log.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Replaced by "launch", so every later line acts on the newest activity.
     */
    private ActivityController<GameActivity> controller;
    /**
     * Toasts already reported; settle prints only the latest text when the count changes, so two
     * toasts in one step print one line.
     */
    private int toastCount = 0;
    /**
     * Set only in settle; it is also the dialog whose buttons "dialog" lines press.
     */
    private AlertDialog lastDialog = null;
    /**
     * Index into ShadowLog.getLogs() up to which entries have been printed.
     */
    private int logCount = 0;

    @Test
    public void run() throws Exception {
        List<String> lines = new ArrayList<>();
        // The "calls" system property must name a readable file; without it Paths.get gets null
        // and the run fails before starting.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Lines are trimmed; blank lines and lines starting with # are skipped.
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                lines.add(line.trim());
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!lines.isEmpty() && lines.get(0).startsWith("start ")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lines.remove(0).substring(6).trim()));
        }
        System.out.println("> start " + intent);
        // The device's task list, where SDKManager.getTopActivity looks up the top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        settle();
        for (String line : lines) {
            System.out.println("> " + line);
            try {
                doLine(line);
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    private void doLine(String line) throws Exception {
        // With a limit of 3 the rest stays unsplit: "result 5 -1" gives words result, 5, -1, and
        // rest "-1"; a two-word line leaves rest empty.
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        GameActivity activity = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        switch (words[0]) {
            case "wait":
                // Seconds may be fractional; each step sleeps and advances the main looper by the
                // same amount, so 1.25 gives 1250 ms as twelve steps of 100 and one of 50.
                for (long ms = (long) (Double.parseDouble(words[1]) * 1000); ms > 0; ms -= 100) {
                    Thread.sleep(Math.min(ms, 100));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                }
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "stop":
                controller.stop();
                return;
            case "restart":
                controller.restart();
                return;
            case "destroy":
                controller.destroy();
                return;
            case "launch":
                // A fresh activity from a plain ACTION_MAIN intent; the previous controller is
                // dropped without being destroyed.
                controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
                return;
            case "back":
                activity.onBackPressed();
                return;
            case "result":
                // The first argument is the request code and the second the result code; the data
                // intent is always null.
                activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(rest), null);
                return;
            case "permissions":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null) {
                    System.out.println("no permission request");
                    return;
                }
                int[] results = new int[request.requestedPermissions.length];
                boolean grant = words[1].equals("grant");
                // Every permission of the request gets the same answer.
                java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    // Granting also marks the permissions in the shadow application, so later
                    // permission checks see them.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                // As the system answers: through the activity, which then takes new requests again.
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, android.app.Activity.RESULT_OK, answer);
                return;
            case "install":
                // The label may be quoted to hold spaces: "install com.example.game 'Puzzle Fun'"
                // labels the package Puzzle Fun.
                install(app, words[1], String.join(" ", tokens(rest)));
                return;
            case "traffic":
                // The first number sets the total sent bytes and the second the total received
                // bytes.
                ShadowTrafficStats.setTotalTxBytes(Integer.parseInt(words[1]));
                ShadowTrafficStats.setTotalRxBytes(Integer.parseInt(rest));
                return;
            case "tap":
                // The argument is a resource id name; an unknown name gives id 0, findViewById
                // returns null, and the click fails and is printed as an error.
                activity.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName())).performClick();
                return;
            case "dialog":
                if (lastDialog == null || !lastDialog.isShowing()) {
                    System.out.println("no dialog on screen");
                    return;
                }
                // Any word other than "positive" presses the negative button.
                lastDialog.getButton(words[1].equals("positive")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                return;
            default:
                // The first word is a fully qualified class name and the second a method name; a
                // one-word line has no words[1] and prints as an error.
                callStatic(words[0], words[1], words.length > 2 ? tokens(rest) : new ArrayList<>());
        }
    }

    /** As jsb.reflection.callStaticMethod: a static method by name, private ones too. */
    private static void callStatic(String className, String methodName, List<String> args) throws Exception {
        // Only methods declared on that class itself are searched. The first static one with that
        // name and arity whose arguments all convert is called. getDeclaredMethods has no fixed
        // order, so if two same-arity overloads both accept the words, either may run.
        for (Method method : Class.forName(className).getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                // A NumberFormatException is an IllegalArgumentException too, so a word that fails
                // to parse moves the search on to the next overload.
                continue;
            }
            method.setAccessible(true);
            // The receiver is null because the method is static; anything it throws comes out as
            // InvocationTargetException.
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("=> " + result);
            }
            return;
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
    }

    private static Object convert(String arg, Class<?> type) {
        // "null" becomes null only for object parameters; for a primitive it falls through and
        // fails to parse, so that overload is skipped.
        if (arg.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class) {
            return arg;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        } else if ((type == boolean.class || type == Boolean.class) && (arg.equals("true") || arg.equals("false"))) {
            return Boolean.parseBoolean(arg);
        }
        throw new IllegalArgumentException(arg + " is not a " + type);
    }

    /** Words split at spaces; a word in single quotes may hold spaces. */
    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == ' ') {
                i++;
            } else if (text.charAt(i) == '\'') {
                // A quote with no closing quote gives indexOf -1, and substring then throws; ''
                // gives an empty word. A quote in the middle of a word is kept as part of it.
                int end = text.indexOf('\'', i + 1);
                tokens.add(text.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = text.indexOf(' ', i);
                end = end < 0 ? text.length() : end;
                tokens.add(text.substring(i, end));
                // The index stops on the space, which the next pass skips.
                i = end;
            }
        }
        return tokens;
    }

    /**
     * Installs the package and registers a launcher activity named packageName + ".MainActivity",
     * so queries for launcher intents find it with the given label.
     */
    private static void install(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".MainActivity";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** Lets worker threads and the main looper finish, then prints what the device shows or starts. */
    private void settle() throws InterruptedException {
        // Five rounds of idling with 40 ms of real sleep between them give worker threads time to
        // post back; the last idle runs what they posted.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains every activity started since the last step, printing each one once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logCount < logs.size(); logCount++) {
            ShadowLog.LogItem item = logs.get(logCount);
            // Only tags that start with "Firebase" and do not end in "Manip" are printed.
            if (item.tag.startsWith("Firebase") && !item.tag.endsWith("Manip")) {
                System.out.println("log: " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest dialog is reported, and only the first time it is seen.
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
