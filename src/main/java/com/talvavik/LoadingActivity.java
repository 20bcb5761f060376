/*
 * Shows a per-game splash image over the Cocos2d-x view while native code loads, and forwards each
 * lifecycle callback to LifecycleDelegate. Native code sets gameName and loadingFlag through
 * static setters, hides the splash with dismissSplash and ends the activity with closeActivity.
 * All of these go through the static instance set at the start of onCreate. gameName must be set
 * before onCreate runs, because it chooses the splash file path.
 */
package com.talvavik;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.File;

public class LoadingActivity extends Cocos2dxActivity {
    /**
     * Stays null when the splash file is missing or does not decode.
     */
    ImageView splashImage;
    /**
     * Assigned before super.onCreate, so calls from native code made during the superclass setup
     * already find this activity.
     */
    static LoadingActivity instance;
    public static String gameName;
    /**
     * Written by setLoadingFlag; nothing in this class reads it.
     */
    public static boolean loadingFlag = false;

    /**
     * Needs onCreate to have set instance; the view change itself is posted to the UI thread.
     */
    @Keep
    public static void dismissSplash() {
        instance.removeSplashImage();
    }

    @Keep
    public static void closeActivity() {
        instance.finish();
    }

    @Keep
    public static void setLoadingFlag(boolean loadingFlag_) {
        loadingFlag = loadingFlag_;
    }

    @Keep
    public static void setGameName(String gameName_) {
        gameName = gameName_;
    }

    public void removeSplashImage() {
        // Removes the splash image on the UI thread
        this.runOnUiThread(new RemoveSplashTask(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LifecycleDelegate.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does not call super, so Back does not finish the activity. It goes to the delegate and then
     * to the GL view as a back key press for the game to handle.
     */
    @Override
    public void onBackPressed() {
        LifecycleDelegate.getInstance().onBackPressed();
        Cocos2dxGLSurfaceView.getInstance().onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Start, configuration and save/restore reach the delegate before super; resume, pause,
        // stop and destroy reach it after super.
        LifecycleDelegate.getInstance().onConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        instance = this;

        super.onCreate(savedInstanceState);
        LifecycleDelegate.getInstance().init(this);

        // Show splash screen
        final File loadingImage = new File(this.getFilesDir().getAbsolutePath() + "/sungames/" + LoadingActivity.gameName + "/resources/loading_bg.png");
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (loadingImage.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(loadingImage.getAbsolutePath());
            if (bmp == null) {
                // A file that does not decode, such as a truncated download, shows no splash.
                return;
            }
            // Scales to the screen height and keeps the aspect ratio. A 1280x720 image on a
            // 1080-pixel-high screen gives ratio 1.5 and width ceil(1920) = 1920. With CENTER
            // scaling, any width beyond the screen is cropped evenly on both sides.
            float scaledRatio = metrics.heightPixels*1.0f/bmp.getHeight();
            int scaledWidth = (int)Math.ceil(bmp.getWidth()*scaledRatio);
            bmp = Bitmap.createScaledBitmap(bmp, scaledWidth, metrics.heightPixels, false);

            splashImage = new ImageView(this);
            splashImage.setImageBitmap(bmp);
            splashImage.setScaleType(ScaleType.CENTER);
            this.mFrameLayout.addView(splashImage);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB 5-6-5 color, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // Registers the view and this activity with the delegate before the superclass installs
        // the view.
        LifecycleDelegate.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleDelegate.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleDelegate.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleDelegate.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleDelegate.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LifecycleDelegate.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleDelegate.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LifecycleDelegate.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        LifecycleDelegate.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleDelegate.getInstance().onStop();
    }

    // Posted by removeSplashImage: takes the splash out of the frame layout.
    static class RemoveSplashTask implements Runnable {
        private final LoadingActivity activity;

        RemoveSplashTask(LoadingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.mFrameLayout.removeView(activity.splashImage);
        }
    }
}
