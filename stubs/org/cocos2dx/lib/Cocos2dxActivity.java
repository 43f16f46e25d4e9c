/*
 * Stand-in for the Cocos2d-x engine's activity. The engine itself is not rebuilt: this only makes
 * the content view from onCreateView() and applies the status bar settings, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);
        setContentView(onCreateView());
        Utils.updateVirtualButton();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
