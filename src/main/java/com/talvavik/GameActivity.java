/*
 * Bridges the Cocos2d-x game's native code to Android services. Native code sends a JSON command
 * to handleJsCall, which uses the static instance to query telephony, connectivity, memory,
 * display and package data or to launch intents. Most queries answer through the native method
 * vhnhuwsyleagzyp with a result code and a string. Result codes often differ from command numbers:
 * command 9 answers with code 5 and command 11 with code 15. The static helpers read instance
 * without a null check, so onCreate must have set it first.
 */
package com.talvavik;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity
{
    /**
     * Assigned only in onCreate, and only when this activity is the task root.
     */
    public static GameActivity instance;

    /**
     * Native callback taking a result code and a string result; every reply from handleJsCall goes
     * through it.
     */
    public native void vhnhuwsyleagzyp(int requestCode, String resultArgs);

    /**
     * Returns the telephony device ID followed by Build.SERIAL, and calls getDeviceId twice: once
     * for the log, once for the result. Without READ_PHONE_STATE it throws SecurityException,
     * which handleJsCall catches. A null ID is concatenated as the text "null".
     */
    public static String getTelephonyDeviceId()
    {
        TelephonyManager tManager = (TelephonyManager)instance.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Log.v("orurmlruaoeqkfprzu","************* DEVIDE ID ***********" + tManager.getDeviceId());
        return tManager.getDeviceId()+ Build.SERIAL;
    }

    /**
     * Reads only the first line of /proc/meminfo and treats its number as kB, so the threshold is
     * 700 MB. A line with no digits leaves value empty, and Long.parseLong then throws
     * NumberFormatException, which the IOException handler does not catch.
     */
    public static boolean hasEnoughRam(Context context) {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits, so "MemTotal: 1848412 kB" yields 1848412.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            // Integer division to MB: 1848412 / 1024 = 1805, which is above 700, so the method
            // returns true.
            long totalRam = Long.parseLong(value) / 1024;
            Log.d("orurmlruaoeqkfprzu", "Ram : " + Long.toString(totalRam));
            if (totalRam > 700) {
                return true;
            }
            return false;
        } catch (IOException ex) {
            Log.e("orurmlruaoeqkfprzu", "exception", ex);
        }
        return false;
    }


    /**
     * Returns "1" when the SIM country code, or failing that the network country code, is "vn" in
     * any letter case. It returns "0" for any other two-letter code. It also returns "1" when no
     * usable code exists or any exception is thrown.
     */
    private static String getCarrierRegionFlag() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
            String regionCode = telephonyManager.getSimCountryIso();
            // The SIM code wins whenever it has two letters; the network code is consulted only
            // after that.
            if (regionCode != null && regionCode.length() == 2) {
                if (regionCode.toLowerCase(Locale.US).equals("vn")) {
                    Log.e("orurmlruaoeqkfprzu", "Carrier VN");
                    return "1";
                }
                return "0";
            }
            // CDMA phones always return from this block, and unlike the branch below they map a
            // missing or malformed network code to "1" here.
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                regionCode = telephonyManager.getNetworkCountryIso();
                if (regionCode == null || regionCode.length() != 2) {
                    return "1";
                }
                if (regionCode.toLowerCase(Locale.US).equals("vn")) {
                    Log.e("orurmlruaoeqkfprzu", "Carrier VN");
                    return "1";
                }
                return "0";
            }
            regionCode = telephonyManager.getNetworkCountryIso();
            if (regionCode != null && regionCode.length() == 2) {
                if (regionCode.toLowerCase(Locale.US).equals("vn")) {
                    Log.e("orurmlruaoeqkfprzu", "Carrier VN");
                    return "1";
                }
                return "0";
            }
        } catch (Exception e) {
        }
        // Reached when neither code has two letters on a non-CDMA phone, or when a telephony call
        // throws.
        return "1";
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true on the first connected
     * one. Unlike the other helpers it uses the passed context.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo anInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (anInfo != null && anInfo.isConnected())
            return true;
        anInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (anInfo != null && anInfo.isConnected())
            return true;
        anInfo = manager.getActiveNetworkInfo();
        if (anInfo != null && anInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Computes the diagonal from pixels over dpi per axis. For 1200x1920 at 213 dpi that is 5.63
     * and 9.01 inches, a diagonal of about 10.6, which gives true. The 7-inch threshold is
     * inclusive.
     */
    private static boolean isLargeScreen() {
        Display display = instance.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        if(screenInches>=7) {
            return true;
        }
        return false;

    }

    // Dispatches a JSON command {"functionName": int, "params": [...]} sent from native code.
    @Keep
    public static void handleJsCall(String jsonCommand) {
        try {
            // Any JSONException drops the whole command. This includes a missing "params" array,
            // even for commands that never read it. A SecurityException, such as command 1 without
            // the phone-state permission, drops it too, as does an intent that no app handles.
            JSONObject jsonObject = new JSONObject(jsonCommand);
            // A command number with no matching branch, such as 4 or 6, does nothing and sends no
            // reply.
            int functionName = jsonObject.getInt("functionName");
            JSONArray jsonArray = jsonObject.getJSONArray("params");
            if(functionName == 1) {
                String deviceId = getTelephonyDeviceId();
                instance.vhnhuwsyleagzyp(1, deviceId);
            }
            else if (functionName == 2){
                instance.vhnhuwsyleagzyp(2, getCarrierRegionFlag());
            }
            else if (functionName == 3) {
                // Command 3 hands the whole params array to ArgsRunnable on the UI thread; nothing
                // is replied from here.
                instance.runOnUiThread(new ArgsRunnable(jsonArray));
            }
            else if(functionName == 5) {
                // Command 5 opens the first param as a URL with ACTION_VIEW.
                String url = jsonArray.getString(0);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                instance.startActivity(i);
            }

            else if(functionName == 9) {
                // Command 9 replies under code 5.
                if(isNetworkAvailable(instance)) {
                    instance.vhnhuwsyleagzyp(5,"1");
                } else {
                    instance.vhnhuwsyleagzyp(5,"0");
                }
            } else if (functionName == 10) {
                // Command 10 replies "1" under code 10 when total RAM exceeds 700 MB.
                if(hasEnoughRam(instance)) {
                    instance.vhnhuwsyleagzyp(10,"1");
                } else {
                    instance.vhnhuwsyleagzyp(10,"0");
                }
            }
            else if (functionName == 11) {
                String versionRelease = Build.VERSION.RELEASE;
                System.out.println("ANDROID version : " + versionRelease);
                // Command 11 replies with the release string, such as "8.1.0", under code 15.
                instance.vhnhuwsyleagzyp(15,versionRelease);
            }
            else if (functionName == 12) {
                Vibrator v = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
                // Command 12 vibrates for 800 ms.
                v.vibrate(800);
            }
            else if (functionName == 13) {
                // Command 13 expects params as [message body, phone number].
                instance.sendSms(jsonArray);
            }
            else if (functionName == 18) {
                try {
                    Log.e("orurmlruaoeqkfprzu", "/data/data/" + instance.getPackageName() + "/files/screenshot.png");
                    // Command 18 reads screenshot.png from the app's files directory and adds it
                    // to the media store, replying "1" or "0" under code 18. Any exception in
                    // decoding or inserting yields "0".
                    Bitmap bitmap = BitmapFactory.decodeFile("/data/data/" + instance.getPackageName() + "/files/screenshot.png");
                    String storedImageURL = MediaStore.Images.Media.insertImage(instance.getContentResolver(), bitmap, "Title", "Description");
                    Uri.parse(storedImageURL);
                    instance.vhnhuwsyleagzyp(18,"1");
                }
                catch(Exception e) {
                    instance.vhnhuwsyleagzyp(18,"0");
                }
            }
            else if (functionName == 16) {
                // Command 16 sends three replies: package name (16), version name (17) and the
                // large-screen flag (4). If the package lookup throws, 16 and 17 are skipped but 4
                // is still sent.
                String packageName = instance.getPackageName();
                String versionName = "0";

                try {
                    versionName = instance.getPackageManager().getPackageInfo(packageName, 0 ).versionName;
                    System.out.println("Package Name : " + packageName);
                    System.out.println("Version : " + versionName);
                    instance.vhnhuwsyleagzyp(16,packageName);
                    instance.vhnhuwsyleagzyp(17,versionName);
                }
                catch( Exception err) {
                    err.printStackTrace();
                }

               if(isLargeScreen()) {
                   instance.vhnhuwsyleagzyp(4, "1");
               } else {
                   instance.vhnhuwsyleagzyp(4, "0");
               }
            }
            else if(functionName == 17) {
                // Command 17 opens the dialer with the first param prefilled; ACTION_DIAL does not
                // place the call itself.
                String phoneNumber = jsonArray.getString(0);
                Intent dial_phone = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                instance.startActivity(dial_phone);
            }
            else if(functionName == 21) {
                // Command 21 only logs its first param object and sends nothing.
                final String params = jsonArray.getJSONObject(0).toString();
                Log.d("ONESIGNAL", "Send OneSignal Tags: " + params);
            }
            else if(functionName == 23) {
                // Command 23 replies "1" under code 3 when READ_PHONE_STATE is granted, which
                // command 1 needs.
                int permissionCheck = ContextCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE);

                boolean hasPermission = ( permissionCheck == PackageManager.PERMISSION_GRANTED );
                if(hasPermission) {
                    instance.vhnhuwsyleagzyp(3,"1");
                } else {
                    instance.vhnhuwsyleagzyp(3,"0");
                }
            }
            else if(functionName == 24) {
                // Command 24 uses request code 0. The answer arrives in
                // onRequestPermissionsResult, which tells native code nothing, so a new command 23
                // is needed to learn the outcome.
                ActivityCompat.requestPermissions(
                        instance , new String[]{android.Manifest.permission.READ_PHONE_STATE},0);
            }
            else if(functionName == 29){
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                String str = model;
                // The check is case-sensitive. Manufacturer "abc" with model "abc 5" gives "abc
                // 5"; with model "Z5" it gives "abc Z5".
                if (!model.startsWith(manufacturer)) {
                    str = manufacturer + " " + model;
                }
                instance.vhnhuwsyleagzyp(21, str);
            }
            else if(functionName == 30) {
                // The first param goes straight to setRequestedOrientation, so it must be an
                // ActivityInfo screen orientation constant.
                int orientation = jsonArray.getInt(0);
                instance.setRequestedOrientation(orientation);
            }

        }
        catch (JSONException | SecurityException | ActivityNotFoundException ex) {
            Log.e("orurmlruaoeqkfprzu", "exception", ex);
        }
    }

    @Keep
    public static void openLoadingActivity()
    {
        Intent intent = new Intent(instance, LoadingActivity.class);
        instance.startActivity(intent);
    }

    /**
     * Expects params[0] to be the body and params[1] the number. If either is missing, the error
     * is printed and no intent is sent. The messaging app opens prefilled for the user, and launch
     * failures are only printed.
     */
    public void sendSms(JSONArray jsonArray) {
        String phoneNumber = "";
        String sms = "";
        try {
            phoneNumber = jsonArray.getString(1);
            sms = jsonArray.getString(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        try {
            Intent smsVIntent = new Intent(Intent.ACTION_VIEW);
            smsVIntent.setType("vnd.android-dir/mms-sms");
            smsVIntent.putExtra("address", phoneNumber);
            smsVIntent.putExtra("sms_body", sms);
            startActivity(smsVIntent);
        }catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.setEnableVirtualButton(false);
        super.onCreate(bundle);

        // Only the root activity of the task sets up the bridge.
        if (!isTaskRoot()) {
            return;
        }
        // Touch is limited to one pointer. instance is then pointed here so static calls from
        // native code reach this activity.
        getGLSurfaceView().setMultipleTouchEnabled(false);
        instance = this;

        this.keepScreenOn(true);
    }

    /**
     * The argument is not read; the keep-screen-on flag is added in every case.
     */
    protected void keepScreenOn(boolean on) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 0 matches the request from command 24; a grant is not acted on here.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
