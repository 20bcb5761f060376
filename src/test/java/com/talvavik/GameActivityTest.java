/*
 * Runs GameActivity under Robolectric and drives it the way the native side does: each test hands
 * a JSON command to the static handleJsCall. The test then checks the replies that
 * ShadowGameActivity collects, or what the command leaves behind in started intents, toasts, logs,
 * permissions and system-service shadows. Each reply reads "code value", and the code need not
 * equal the command number: command 9 answers under 5, 11 under 15, 29 under 21. The replies list
 * is static and shared, so every send clears it before its call.
 */
package com.talvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity activity;
    private Application app;

    @Before
    public void launch() {
        // With invalid image data disallowed, BitmapFactory returns null for bytes that are not a
        // real image instead of a placeholder bitmap, so image checks behave as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setup() runs the activity through create, start and resume, which is when
        // GameActivity.instance gets set (checked in the first test).
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns a copy, so a later send, which clears the shared list, cannot change a result a test
     * still holds.
     */
    private static List<String> send(String json) {
        ShadowGameActivity.replies.clear();
        GameActivity.handleJsCall(json);
        return new ArrayList<>(ShadowGameActivity.replies);
    }

    /**
     * Fails unless the command gives exactly one reply. For example, answer(9) yields "5 1": reply
     * code 5, then the network flag 1.
     */
    private static String answer(int command) {
        List<String> replies = send("{\"functionName\": " + command + ", \"params\": []}");
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    /**
     * Pops the oldest recorded intent, or returns null when none is left, so a null result shows
     * that the command started nothing.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * The log is cleared before the second activity starts, so the final log check sees only what
     * that activity did. Because it is not the task root, it leaves instance pointing at the first
     * activity, sets no keep-screen-on flag and logs no touch setting.
     */
    @Test
    public void startSetsUpOnlyTheTaskRoot() {
        assertSame(activity, GameActivity.instance);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(logged("Cocos2dxGLSurfaceView", "multiple touch off"));

        ShadowLog.clear();
        ActivityController<GameActivity> other = Robolectric.buildActivity(GameActivity.class);
        shadowOf(other.get()).setIsTaskRoot(false);
        other.setup();
        assertNotSame(other.get(), GameActivity.instance);
        assertEquals(0, other.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(logged("Cocos2dxGLSurfaceView", "multiple touch off"));
    }

    /**
     * The reply puts the telephony ID and Build.SERIAL together with no separator: "3561" + "S9"
     * gives "1 3561S9". Without the permission there is no reply, and no exception leaves
     * handleJsCall.
     */
    @Test
    public void deviceIdIsTelephonyIdThenSerial() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("3561");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "S9");
        assertEquals("1 3561S9", answer(1));
        // Without the phone-state permission the command is dropped, not the app.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertTrue(send("{\"functionName\": 1, \"params\": []}").isEmpty());
    }

    /**
     * Traced cases: SIM "VN" with no network country gives 1, SIM "fr" gives 0, both empty give 1,
     * then with no SIM country a network of "vn" gives 1 and "de" gives 0.
     */
    @Test
    public void carrierRegionTakesSimThenNetworkCountry() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("");
        shadowOf(telephony).setSimCountryIso("VN");
        assertEquals("2 1", answer(2));
        shadowOf(telephony).setSimCountryIso("fr");
        assertEquals("2 0", answer(2));
        shadowOf(telephony).setSimCountryIso("");
        assertEquals("2 1", answer(2));
        shadowOf(telephony).setNetworkCountryIso("vn");
        assertEquals("2 1", answer(2));
        shadowOf(telephony).setNetworkCountryIso("de");
        assertEquals("2 0", answer(2));
    }

    /**
     * Only the toast is checked: its text is params[0], and its duration is short.
     */
    @Test
    public void command3ToastsTheFirstParam() {
        send("{\"functionName\": 3, \"params\": [\"hello\"]}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void command5ViewsTheUrl() {
        send("{\"functionName\": 5, \"params\": [\"https://example.com/a\"]}");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    /**
     * The default Robolectric connectivity counts as connected, giving 1. Clearing the Wi-Fi,
     * mobile and active network info gives 0, and putting back a connected Wi-Fi gives 1 again.
     */
    @Test
    public void networkFlagFollowsConnections() {
        assertEquals("5 1", answer(9));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("5 0", answer(9));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("5 1", answer(9));
    }

    @Test
    public void memoryFlagReadsMemTotal() {
        // Every machine that runs these tests has well over 700 MB.
        assertEquals("10 1", answer(10));
    }

    /**
     * The release string comes back exactly as set, under reply code 15.
     */
    @Test
    public void command11AnswersTheRelease() {
        ShadowBuild.setVersionRelease("9.1");
        assertEquals("15 9.1", answer(11));
    }

    @Test
    public void command12Vibrates800ms() {
        send("{\"functionName\": 12, \"params\": []}");
        assertEquals(800, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * params[0] is the message body and params[1] the address. With only the body, no activity
     * starts and the call still returns normally.
     */
    @Test
    public void smsComposerNeedsBodyAndAddress() {
        send("{\"functionName\": 13, \"params\": [\"hi\", \"5551234\"]}");
        Intent intent = started();
        assertEquals("vnd.android-dir/mms-sms", intent.getType());
        assertEquals("hi", intent.getStringExtra("sms_body"));
        assertEquals("5551234", intent.getStringExtra("address"));
        send("{\"functionName\": 13, \"params\": [\"hi\"]}");
        assertNull(started());
    }

    /**
     * One command, three replies in this order: package name (16), version name (17) and a screen
     * flag (4). The flag is 0 on the default qualifiers and 1 on w800dp-h1280dp.
     */
    @Test
    public void command16AnswersPackageVersionAndScreenSize() {
        assertEquals(List.of("16 com.talvavik", "17 1.0", "4 0"), send("{\"functionName\": 16, \"params\": []}"));
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        assertEquals("4 1", send("{\"functionName\": 16, \"params\": []}").get(2));
    }

    @Test
    public void command17Dials() {
        send("{\"functionName\": 17, \"params\": [\"5551234\"]}");
        Intent intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5551234", intent.getDataString());
        // A tablet with no dialer: the command is dropped, not the app.
        shadowOf(app).checkActivities(true);
        send("{\"functionName\": 17, \"params\": [\"5551234\"]}");
    }

    /**
     * The reply is 0 while the file at this fixed path is absent and 1 once a real PNG is copied
     * there. mkdirs is needed because Files.copy creates no parent folders. The finally block
     * deletes the file, since Files.copy would throw if it already existed on a later run.
     */
    @Test
    public void screenshotGoesToMediaStoreWhenPresent() throws Exception {
        File screenshot = new File("/data/data/com.talvavik/files/screenshot.png");
        assertEquals("18 0", answer(18));
        screenshot.getParentFile().mkdirs();
        Files.copy(new File("stubs/files/sungames/demo/resources/loading_bg.png").toPath(), screenshot.toPath());
        try {
            assertEquals("18 1", answer(18));
        } finally {
            screenshot.delete();
        }
    }

    /**
     * No reply is expected. params[0] is written to the log in compact JSON, so {"level": 3}
     * appears as {"level":3}.
     */
    @Test
    public void command21LogsTheTags() {
        send("{\"functionName\": 21, \"params\": [{\"level\": 3}]}");
        assertTrue(logged("ONESIGNAL", "Send OneSignal Tags: {\"level\":3}"));
    }

    /**
     * Command 23 answers under code 3: 0 until READ_PHONE_STATE is granted, then 1.
     */
    @Test
    public void phoneStatePermissionIsReported() {
        assertEquals("3 0", answer(23));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("3 1", answer(23));
    }

    /**
     * The request goes through the activity itself, with request code 0 and READ_PHONE_STATE as
     * the only permission.
     */
    @Test
    public void command24RequestsPhoneState() {
        send("{\"functionName\": 24, \"params\": []}");
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    /**
     * A model that already starts with the manufacturer is kept as it is. Otherwise the
     * manufacturer and a space go in front: "X1" becomes "Acme X1".
     */
    @Test
    public void modelIsPrefixedUnlessItStartsWithTheManufacturer() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("21 Acme X1", answer(29));
        ShadowBuild.setModel("X1");
        assertEquals("21 Acme X1", answer(29));
    }

    @Test
    public void command30SetsOrientation() {
        send("{\"functionName\": 30, \"params\": [1]}");
        assertEquals(1, activity.getRequestedOrientation());
    }

    /**
     * Malformed JSON and a call without "params" each log one error under the tag shown and give
     * no reply. Clearing the log first lets the last check show that an unknown command does
     * nothing at all: no reply, no intent and no log line.
     */
    @Test
    public void badInputIsLoggedAndUnknownIgnored() {
        assertEquals(List.of(), send("{functionName"));
        assertEquals(List.of(), send("{\"functionName\": 11}"));
        assertEquals(2, ShadowLog.getLogsForTag("orurmlruaoeqkfprzu").stream().filter(item -> item.type == Log.ERROR).count());
        ShadowLog.clear();
        assertEquals(List.of(), send("{\"functionName\": 99, \"params\": [\"x\"]}"));
        assertNull(started());
        assertTrue(ShadowLog.getLogs().isEmpty());
    }

    /**
     * Called with no activity argument: the started intent names LoadingActivity explicitly by
     * class.
     */
    @Test
    public void openLoadingActivityStartsIt() {
        GameActivity.openLoadingActivity();
        assertEquals(LoadingActivity.class.getName(), started().getComponent().getClassName());
    }
}
