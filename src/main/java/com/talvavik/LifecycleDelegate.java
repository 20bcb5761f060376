/*
 * A single shared object created when the class loads, whose methods copy the names and parameters
 * of Activity and GL view callbacks so that LoadingActivity can forward each event to it.
 * getInstance always returns that same object. Every method body is empty and keeps no state, so
 * the calls may come in any order, any number of times, or with null arguments, and nothing
 * changes.
 */
package com.talvavik;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Where the game's SDK plug-ins would hear LoadingActivity's lifecycle. This game bundles no SDK,
 * so each call ends here.
 */
public class LifecycleDelegate {
    /**
     * Created eagerly in the static initializer, so getInstance needs no null check or locking,
     * and every caller on any thread gets the same object.
     */
    private static final LifecycleDelegate instance = new LifecycleDelegate();

    public static LifecycleDelegate getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }

    /**
     * Both arguments are ignored, so a null view or activity is harmless here.
     */
    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
