/*
 * Opens LoadingActivity the way the game does. A GameActivity is set up first, the sub-game name
 * is set, and the intent recorded by openLoadingActivity is used to build the LoadingActivity. The
 * tests check that a splash image appears only when the sub-game's splash file decodes, how it is
 * placed and scaled, and that dismissSplash removes it. They also check that closeActivity
 * finishes the activity and that back is passed to the game view instead of finishing.
 */
package com.talvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    // Opens LoadingActivity as the game does, for the sub-game "demo", whose splash file holds the given bytes, if any.
    private static LoadingActivity open(byte[] splashBytes) throws Exception {
        // With null, no file is written, so the splash path has nothing to decode. mkdirs is
        // needed because Files.write creates no parent folders.
        if (splashBytes != null) {
            File splash = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sungames/demo/resources/loading_bg.png");
            splash.getParentFile().mkdirs();
            Files.write(splash.toPath(), splashBytes);
        }
        Robolectric.buildActivity(GameActivity.class).setup();
        // Set before openLoadingActivity, so that the splash is looked up under
        // sungames/demo/resources.
        LoadingActivity.setGameName("demo");
        GameActivity.openLoadingActivity();
        // Building from the recorded intent, rather than a blank one, gives the activity the same
        // intent the game sent.
        return Robolectric.buildActivity(LoadingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * The splash shares a parent with the GL surface view, is centred without scaling, and its
     * bitmap is 265x470. dismissSplash takes effect only after the main looper runs, which is why
     * idleMainLooper comes before the parent check.
     */
    @Test
    public void splashFillsTheScreenHeightWhenItsFileExists() throws Exception {
        LoadingActivity activity = open(Files.readAllBytes(new File("stubs/files/sungames/demo/resources/loading_bg.png").toPath()));
        assertSame(activity.getGLSurfaceView().getParent(), activity.splashImage.getParent());
        assertEquals(ImageView.ScaleType.CENTER, activity.splashImage.getScaleType());
        Bitmap bitmap = ((BitmapDrawable) activity.splashImage.getDrawable()).getBitmap();
        assertEquals(265, bitmap.getWidth());
        assertEquals(470, bitmap.getHeight());

        LoadingActivity.dismissSplash();
        ShadowLooper.idleMainLooper();
        assertNull(activity.splashImage.getParent());
    }

    @Test
    public void noSplashWithoutADecodableFile() throws Exception {
        assertNull(open(null).splashImage);
        // A truncated file, as an interrupted download leaves it, does not decode on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(open(new byte[] {(byte) 0x89, 'P', 'N', 'G'}).splashImage);
    }

    @Test
    public void closeActivityFinishes() throws Exception {
        LoadingActivity activity = open(null);
        LoadingActivity.closeActivity();
        assertTrue(activity.isFinishing());
    }

    /**
     * The activity stays open, and the surface view logs key code 4, which is
     * KeyEvent.KEYCODE_BACK.
     */
    @Test
    public void backGoesToTheGameInsteadOfFinishing() throws Exception {
        LoadingActivity activity = open(null);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").stream().anyMatch(item -> item.msg.equals("key down 4")));
    }
}
