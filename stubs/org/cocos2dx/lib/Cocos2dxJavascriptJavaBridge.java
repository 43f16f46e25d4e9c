/*
 * Stand-in for the Cocos2d-x engine's script bridge. No game scripts exist here: each script the
 * app sends is logged and printed as "JS: <script>".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.e(TAG, value);
        System.out.println("JS: " + value);
        return 0;
    }
}
