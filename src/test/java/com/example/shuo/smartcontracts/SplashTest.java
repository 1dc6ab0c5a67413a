/*
 * Checks what the launcher activity passes to the main screen for first use, a saved login and a
 * logged-out login, and that without a network it blinks a tip and opens nothing. Each case starts
 * the splash again so it reads the preferences afresh.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import service.LoginService;

public class SplashTest extends AppTest {

    private static void assertExtras(Intent intent, String isFirstLogin, String isExit, String name, String pass, String token) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(isFirstLogin, intent.getStringExtra("isFirstLogin"));
        assertEquals(isExit, intent.getStringExtra("isExit"));
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(pass, intent.getStringExtra("pass"));
        assertEquals(token, intent.getStringExtra("token"));
    }

    @Test
    public void splashOpensMainScreenForEachSavedLogin() throws Exception {
        Intent firstUse = startSplash();
        // With nothing saved both flags are "1" and all three account extras are absent.
        assertExtras(firstUse, "1", "1", null, null, null);
        LoginActivity main = Robolectric.buildActivity(LoginActivity.class, firstUse).setup().get();
        // A first-use start loads the welcome page from the test server.
        assertEquals(server.url() + "/welcome.jsp", shadowOf(webview(main)).getLastLoadedUrl());

        LoginService.saveUserInfo(context, "alice", "secret", "t1");
        // A full saved login turns both flags to "0" and sends name, password and token.
        assertExtras(startSplash(), "0", "0", "alice", "secret", "t1");
        LoginService.deleteUserInfo(context);
        // After logout the name is still sent but password and token are null, and the exit flag
        // is "1" again.
        assertExtras(startSplash(), "0", "1", "alice", null, null);
    }

    @Test
    public void splashBlinksTipWithoutNetwork() throws Exception {
        // A null active network makes the splash treat the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = controller.get();
        TextView tip = (TextView) splash.findViewById(R.id.intenttip);
        // The tip must first show the tip0 text and later be cleared, each within await's time
        // limit.
        await(() -> tip.getText().toString().equals(splash.getString(R.string.tip0)) ? true : null);
        await(() -> tip.getText().length() == 0 ? true : null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.destroy();
    }
}
