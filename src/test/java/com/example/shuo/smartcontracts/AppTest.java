/*
 * Base for the app's Robolectric tests: before each test it starts a local AppServer, points the
 * app's static server addresses at it and clears shared static state, and after each test it stops
 * the server. Helpers start the app from its launcher activity, call the web page's JavaScript
 * bridge by reflection, and run the main looper until a value appears.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import util.TextUtil;

/** Starts the app as its users do, against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // Version "1.0" with an empty package is the default; update tests call setVersion again.
        server.setVersion("1.0", "1M", "first", new byte[0]);
        TextUtil.baseUrl = server.url();
        // Both addresses are reassigned, since downloadurl does not follow later changes to
        // baseUrl.
        TextUtil.downloadurl = server.url() + "/app/download";
        // A static field survives between tests in one process, so it is zeroed here.
        MyBroadcastReceiver.mark = 0;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** a server that takes connections and never answers; the app is pointed at it */
    protected static ServerSocket silentServer() throws IOException {
        // Port 0 picks a free port and the backlog of 50 lets the system queue connections, but
        // nothing ever reads them, so requests hang until their timeouts.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Only baseUrl moves, so the download address still points at the AppServer.
        TextUtil.baseUrl = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort();
        return silent;
    }

    /** the launcher activity's hand-over to the main screen */
    protected Intent startSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    protected LoginActivity startMainScreen() throws Exception {
        // Passing the splash's intent gives the main screen the same extras a real start would.
        return Robolectric.buildActivity(LoginActivity.class, startSplash()).setup().get();
    }

    protected static WebView webview(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview_login);
    }

    /** calls the page's bridge "shy" */
    protected static Object js(Activity activity, String name, Object... args) throws Exception {
        Object shy = shadowOf(webview(activity)).getJavascriptInterface("shy");
        // The first public method with the name is invoked, so overloads are not told apart by
        // their arguments.
        for (Method method : shy.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(shy, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** runs the main looper until the value is there */
    protected static <T> T await(Callable<T> value) throws Exception {
        // 200 tries with 50 ms sleeps give roughly ten seconds plus looper time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        // Asserting null as non-null always fails, so a timeout throws AssertionError and the
        // return below is never reached.
        assertNotNull("timed out", null);
        return null;
    }
}
