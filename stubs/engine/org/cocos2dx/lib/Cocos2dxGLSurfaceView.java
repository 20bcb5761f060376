/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView. The engine is not part of this
 * project: there is no renderer and no GL thread, and what would reach the game is logged.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        Log.d(TAG, "multiple touch " + (enabled ? "on" : "off"));
    }

    // The event may be null: the key code alone goes to the game.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "key down " + keyCode);
        return true;
    }
}
