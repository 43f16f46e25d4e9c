/*
 * Controls the Android status and navigation bars for one stored activity, and measures the real
 * screen size. Callers store the activity with setActivity and set the three static status-bar
 * options. updateVirtualButton then posts hideVirtualButton to the UI thread, which reads those
 * options, builds system UI visibility flags, sets window transparency flags, and on MIUI or Flyme
 * builds also applies the vendor dark-text flag. isFullScreenPhone and getRealScreenSize read the
 * same stored activity, and fall back to true or null when it has not been set.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Utils {
    public static final String TAG = "StatusBarUtil-Utils";
    /**
     * Read by hideVirtualButton to choose between showing the status bar and hiding both bars in
     * sticky immersive mode.
     */
    public static boolean sStatusBarIsShow = true;
    public static boolean sStatusBarFontMode = false;//为 true 时状态栏使用深色文字
    public static boolean sStatusBarIsTranslucent = true;//设置状态栏是否是全透明的
    /**
     * Shared by the window methods below; until setActivity runs, hideVirtualButton does nothing,
     * getRealScreenSize returns null and isFullScreenPhone returns true.
     */
    private static Activity sActivity = null;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * Applies either the visible-status-bar setup or the hidden-bars setup from the static
     * options; updateVirtualButton calls it through runOnUiThread.
     */
    public static void hideVirtualButton() {
        // Below API 19 the immersive sticky flag does not exist, so the window is left unchanged.
        if (Build.VERSION.SDK_INT < 19) {
            Log.e(TAG, "SDK_INT:" + Build.VERSION.SDK_INT + " < 19");
            return;
        }

        if (null == sActivity) {
            Log.e(TAG, "sActivity == null");
            return;
        }

        // Each flag value is looked up by name from View's constants and cast to int.
        int layoutHideNavigation = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
        int layoutFullscreen = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
        int hideNavigation = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
        int fullscreen = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
        int immersiveSticky = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
        int layoutStable = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
        int visible = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_VISIBLE");

        // Stays -1 (all bits set) only below API 23, where both uses below are skipped because
        // they also require SDK_INT >= 23.
        int lightStatusBar = -1;
        if (Build.VERSION.SDK_INT >= 23) {
            lightStatusBar = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
            Log.e(TAG, "支持 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
        } else {
            Log.e(TAG, "不支持 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR");
        }

        Window window = sActivity.getWindow();
        if (sStatusBarIsShow) {
            Log.e(TAG, "显示状态栏");

            // LAYOUT_FULLSCREEN lets content draw under the status bar; the light-status-bar bit
            // adds dark text, otherwise SYSTEM_UI_FLAG_VISIBLE adds no bits.
            Object[] objects = {layoutFullscreen
                    | (sStatusBarFontMode && Build.VERSION.SDK_INT >= 23 ? lightStatusBar : visible)};
            Cocos2dxReflectionHelper.invokeInstanceMethod(window.getDecorView(), "setSystemUiVisibility",
                    new Class[]{int.class}, objects);

            // The SDK_INT >= 19 part always holds here because of the early return above.
            if (sStatusBarIsTranslucent && Build.VERSION.SDK_INT >= 19) {
                // From API 21, clearing the translucent flag and adding
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect; on
                // API 19 and 20 only the translucent flag is available.
                if (Build.VERSION.SDK_INT >= 21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);

                    Log.e(TAG, "状态栏设置成全透明1");
                } else {
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    Log.e(TAG, "状态栏设置成全透明2");
                }
            }

            // MIUI is checked first, so the Flyme path runs only on builds without a MIUI version
            // property.
            if (isMiUIV6OrAbove()) {
                setMIUIStatusBarLightMode(sActivity, sStatusBarFontMode);
            } else if (isFlymeV4OrAbove()) {
                setFlymeStatusBarLightMode(sActivity, sStatusBarFontMode);
            }
        } else {
            Log.e(TAG, "隐藏状态栏");

            // Hide-navigation, fullscreen and immersive sticky keep both bars hidden until a swipe
            // shows them briefly; with dark text on API 23+, the light-status-bar bit takes the
            // place of LAYOUT_STABLE.
            int flags = (sStatusBarFontMode && Build.VERSION.SDK_INT >= 23 ? lightStatusBar : layoutStable)
                    | layoutHideNavigation | layoutFullscreen | hideNavigation | fullscreen | immersiveSticky;

            Object[] objects = {flags};
            Cocos2dxReflectionHelper.invokeInstanceMethod(window.getDecorView(), "setSystemUiVisibility",
                    new Class[]{int.class}, objects);
        }
    }

    /**
     * The setters only store the option; it takes effect at the next hideVirtualButton call.
     */
    public static void setStatusBarIsShow(boolean isShow) {
        sStatusBarIsShow = isShow;
        Log.e(TAG, "设置状态栏是否显示: isShow" + isShow);
    }

    public static boolean getStatusBarIsShow() {
        return sStatusBarIsShow;
    }

    public static void setStatusBarFontMode(boolean mode) {
        sStatusBarFontMode = mode;
        Log.e(TAG, "设置状态栏字体模式: mode" + mode);
    }

    public static boolean getStatusBarFontMode(){
        return sStatusBarFontMode;
    }

    public static void setStatusBarIsTranslucent(boolean isTranslucent) {
        sStatusBarIsTranslucent = isTranslucent;
        Log.e(TAG, "设置状态栏是否半透明: isTranslucent" + isTranslucent);
    }

    // 处理底部有虚拟按键的手机
    public static void updateVirtualButton() {
        // View flag changes must run on the UI thread, so this may be called from any thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideVirtualButton();
            }
        });
    }

    // 屏幕高宽比超过 16:9 时视为全面屏
    public static boolean isFullScreenPhone() {
        // Without an activity the screen is treated as full screen.
        if (null == sActivity) {
            Log.e(TAG, "sActivity == null");
            return true;
        }

        Point screenSize = getRealScreenSize();

        if (null == screenSize) {
            Log.e(TAG, "screenSize == null");
            return true;
        }

        Log.e(TAG, "screenSize.y:" + screenSize.y + " screenSize.x:" + screenSize.x);

        // Height over width: 1080x2340 gives 2.17 > 1.78, so true; 1080x1920 gives exactly 16/9,
        // which is not greater, so false; in landscape the ratio is below 1, so false.
        float f = (float) screenSize.y / screenSize.x;

        if (f > 16f / 9f) {
            return true;
        } else {
            return false;
        }
    }

    // 获取屏幕原始尺寸高度，包括虚拟功能键高度
    public static Point getRealScreenSize() {
        if (null == sActivity) {
            return null;
        }

        Display display = sActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // API 17+ reports the full size including the navigation bar. API 14–16 use the
        // getRawWidth and getRawHeight methods found by reflection. Older versions use
        // DisplayMetrics, which leaves out the bar height.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 14) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                int realWidth = (Integer) mGetRawW.invoke(display);
                int realHeight = (Integer) mGetRawH.invoke(display);

                size.set(realWidth, realHeight);
            } catch (Exception e) {
                // Fallback when reflection fails; these sizes can exclude the navigation bar.
                size.set(display.getWidth(), display.getHeight());

                e.printStackTrace();
                Log.e(TAG, "Exception:" + e);
            }
        } else {
            //高度获取不全
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int realWidth = displayMetrics.widthPixels;
            int realHeight = displayMetrics.heightPixels;

            size.set(realWidth, realHeight);
        }

        Log.e(TAG, "realWidth:" + size.x + " realHeight:" + size.y);

        return size;
    }

    /**
     * Runs the getprop shell command and returns its first output line, or null when starting or
     * reading the process throws IOException.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime()
                    .exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            p.destroy();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * Any non-empty MIUI version name returns true; the version number itself is not compared.
     */
    private static boolean isMiUIV6OrAbove() {
        Log.e(TAG, "小米系统判断");

        String version = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(version)) {
            Log.d(TAG, "小米系统判断: true");
            return true;
        }

        Log.d(TAG, "小米系统判断: false");
        return false;
    }

    /**
     * Through reflection, calls setExtraFlags(value, mask) with the MIUI dark-mode bit as the
     * mask: dark passes the bit to set dark text, otherwise 0 to clear it. A missing class, field
     * or method, as on non-MIUI builds, ends in the catch and returns false.
     */
    public static boolean setMIUIStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        String en = "小米系统下状态栏文字颜色的修改";

        Log.e(TAG, en + "开始: dark" + dark);

        if (null == activity) {
            Log.e(TAG, en + "失败 activity == null");
            return result;
        }

        Window window = activity.getWindow();

        if (null == window) {
            Log.e(TAG, en + "失败 window == null");
            return result;
        }

        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }

            result = true;
        } catch (Exception e) {
            Log.e(TAG, en + "失败 Exception:" + e);
            return false;
        }

        Log.e(TAG, en + "成功: dark" + dark);

        return result;
    }

    private static boolean isFlymeV4OrAbove() {
        Log.e(TAG, "魅族系统判断");

        String display = Build.DISPLAY;
        if (!TextUtils.isEmpty(display) && display.contains("Flyme")) {
            String[] displays = display.split(" ");
            for (String sub : displays) {
                if (sub.matches("^[4-9]\\.(\\d+\\.)+\\S*")) {
                    Log.e(TAG, "是魅族系统 版本号4以上，形如4.x.");
                    return true;
                }
            }
        }

        Log.e(TAG, "不是魅族系统");
        return false;
    }

    /**
     * Reads the static bit MEIZU_FLAG_DARK_STATUS_BAR_ICON and the per-window meizuFlags field,
     * then sets or clears that bit. setAttributes writes the changed params back so the window
     * applies them; any reflection failure returns false.
     */
    private static boolean setFlymeStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        String en = "魅族系统状态栏文字颜色修改";

        Log.e(TAG, en + "开始: dark" + dark);

        if (null == activity) {
            Log.e(TAG, en + "失败 activity == null");
            return result;
        }

        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // Static field, so null is passed as the object.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);

            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }

            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, en + "失败 Exception:" + e);
            return false;
        }

        Log.e(TAG, en + "成功: dark" + dark);

        return result;
    }
}
