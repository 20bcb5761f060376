/*
 * Stand-in for the game's native library on the receiving side: Robolectric routes
 * GameActivity's native vhnhuwsyleagzyp here. Each answer is printed and kept, in order.
 */
package com.talvavik;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
    public static final List<String> replies = new ArrayList<>();

    @Implementation
    public void vhnhuwsyleagzyp(int requestCode, String resultArgs) {
        String reply = requestCode + " " + resultArgs;
        System.out.println("reply " + reply);
        replies.add(reply);
    }
}
