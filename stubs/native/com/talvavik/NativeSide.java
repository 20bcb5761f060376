/*
 * Stand-in for the game's native side, the caller of GameActivity and LoadingActivity. Not a test:
 * it starts the app as the host would and sends the commands of a file, a line at a time.
 *   mvn -q test -Dtest=NativeSide [-Dcommands=stubs/commands.txt] [-Dfiles=stubs/files]
 * A line starting with { goes to GameActivity.handleJsCall; "back" presses back on the activity in
 * front; any other line names a public static method of GameActivity or LoadingActivity and its
 * one argument, if it takes one.
 */
package com.talvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeSide {
    private final List<Activity> activities = new ArrayList<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // As on a device, a file that is missing or no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Application app = RuntimeEnvironment.getApplication();
        copy(new File(System.getProperty("files", "stubs/files")).toPath(), app.getFilesDir().toPath());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        activities.add(Robolectric.buildActivity(GameActivity.class, launch).setup().get());

        for (String line : Files.readAllLines(new File(System.getProperty("commands", "stubs/commands.txt")).toPath())) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                GameActivity.handleJsCall(line);
            } else if (line.equals("back")) {
                activities.get(activities.size() - 1).onBackPressed();
            } else {
                call(line.split("\\s+", 2));
            }
            settle();
        }
    }

    private static void call(String[] words) throws Exception {
        for (Class<?> type : new Class<?>[] {GameActivity.class, LoadingActivity.class}) {
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(words[0])) {
                    continue;
                }
                if (method.getParameterCount() == 0) {
                    method.invoke(null);
                } else if (method.getParameterTypes()[0] == boolean.class) {
                    method.invoke(null, Boolean.parseBoolean(words[1]));
                } else {
                    method.invoke(null, words[1]);
                }
                return;
            }
        }
        System.out.println("no such entry point: " + words[0]);
    }

    // Runs the main looper, then starts what the app asked for and prints what changed.
    private void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("intent " + intent.toUri(0));
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        if (shown.size() > toasts) {
            toasts = shown.size();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        LoadingActivity loading = LoadingActivity.instance;
        if (loading != null && loading.splashImage != null && loading.splashImage.getParent() != null) {
            BitmapDrawable splash = (BitmapDrawable) loading.splashImage.getDrawable();
            System.out.println("splash " + splash.getBitmap().getWidth() + "x" + splash.getBitmap().getHeight());
        }
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                System.out.println("finished " + activity.getClass().getSimpleName());
                activities.remove(activity);
            }
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }
}
