package com.talvavik;

import android.widget.Toast;

import org.json.JSONArray;

/**
 * Runs command 3 on the UI thread: the first param shows as a short toast.
 */
public class ArgsRunnable implements Runnable {
    private final JSONArray args;

    public ArgsRunnable(JSONArray args) {
        this.args = args;
    }

    @Override
    public void run() {
        Toast.makeText(GameActivity.instance, args.optString(0), Toast.LENGTH_SHORT).show();
    }
}
