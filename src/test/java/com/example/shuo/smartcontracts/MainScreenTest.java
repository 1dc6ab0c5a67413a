/*
 * Checks the main screen's web view: which links stay inside it, the loading dialog, assets served
 * locally, the back key, saved login and lock status, and the recharge callback. Each test opens
 * the screen through the splash and acts on its web view client or bridge, reading results from
 * Robolectric shadows.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.LoginService;
import util.TextUtil;

public class MainScreenTest extends AppTest {

    @Test
    public void ownLinksStayOthersGoToSystemAndLoadShowsDialogUntilPageEnd() throws Exception {
        LoginActivity main = startMainScreen();
        WebView webview = webview(main);
        assertTrue(webview instanceof WelcomeWebview);
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // A link under the test server's address is loaded in the same view, and true means the
        // client handled it.
        assertTrue(client.shouldOverrideUrlLoading(webview, server.url() + "/tab/home"));
        assertEquals(server.url() + "/tab/home", shadowOf(webview).getLastLoadedUrl());
        // Any other host is handled too, but by starting a system view intent instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://other.example/page"));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/page", outside.getDataString());

        // The screen's own loadUrl shows a dialog that stays up until the client's onPageFinished
        // runs.
        main.loadUrl(server.url() + "/tab/owner");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(webview, server.url() + "/tab/owner");
        assertFalse(loading.isShowing());
    }

    @Test
    public void bundledLibrariesAndImagesComeFromAssets() throws Exception {
        LoginActivity main = startMainScreen();
        WebView webview = webview(main);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Requests for the bundled script and the logo are answered locally with the matching MIME
        // type, byte for byte equal to the files in the source tree.
        assertResponse(client.shouldInterceptRequest(webview, server.url() + "/lib/ionic/js/ionic.bundle.min.js"),
                "text/javascript", "node_modules/ionic-sdk/release/js/ionic.bundle.min.js");
        assertResponse(client.shouldInterceptRequest(webview, server.url() + "/img/logo_b.png"),
                "image/png", "src/main/assets/img/logo_b.png");
        // Null means the request is not intercepted and goes to the network.
        assertNull(client.shouldInterceptRequest(webview, server.url() + "/tab/home"));
    }

    private static void assertResponse(WebResourceResponse response, String mimeType, String file) throws Exception {
        assertEquals(mimeType, response.getMimeType());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = response.getData();
        // InputStream.transferTo needs Java 9 or later.
        in.transferTo(bytes);
        assertArrayEquals(Files.readAllBytes(Paths.get(file)), bytes.toByteArray());
    }

    @Test
    public void backTwiceOnTabPageLeavesElsewhereGoesBack() throws Exception {
        LoginActivity main = startMainScreen();
        WebView webview = webview(main);
        // With history available, back on a non-tab page calls goBack once and reports the key as
        // handled.
        shadowOf(webview).setCanGoBack(true);
        webview.loadUrl(server.url() + "/detail");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());

        // On a tab page the first back only shows a toast and the second finishes the activity;
        // goBack stays at one, so history is not used there.
        webview.loadUrl(server.url() + "/#/tab/home");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
    }

    @Test
    public void pageSavesLoginGetsItBackAtNextStartAndLogsOut() throws Exception {
        // The login saved by the page is read at the next start, and name, password and token come
        // back joined by commas.
        js(startMainScreen(), "savePassFromJs", "bob", "pw", "tk");
        LoginActivity next = startMainScreen();
        assertEquals("bob,pw,tk", js(next, "getNameAndPass"));
        // Clearing keeps the user name and drops the password.
        js(next, "deleteCache");
        assertEquals("bob", LoginService.getSavedUserInfo(context).get("userName"));
        assertNull(LoginService.getSavedUserInfo(context).get("userPass"));
    }

    @Test
    public void lockStatusRoundTrip() throws Exception {
        LoginActivity main = startMainScreen();
        // Before any change the status reads as not activated; each bridge call then switches it.
        assertEquals(TextUtil.notactived, js(main, "getActiveStatus"));
        js(main, "actived");
        assertEquals(TextUtil.actived, js(main, "getActiveStatus"));
        js(main, "notactived");
        assertEquals(TextUtil.notactived, js(main, "getActiveStatus"));
    }

    @Test
    public void rechargeHandsAmountAndTokenBackToPage() throws Exception {
        LoginActivity main = startMainScreen();
        js(main, "rechargeFromJs", "100", "tk");
        // The reply reaches the page as a JavaScript call with both values quoted, evaluated
        // asynchronously, hence the await.
        assertEquals("androidToJs('100','tk')", await(() -> shadowOf(webview(main)).getLastEvaluatedJavascript()));
    }

    @Test
    public void phoneVersionIsApiLevel() throws Exception {
        // The expected value is an Integer, so the bridge must return a boxed int rather than text
        // for the equality to hold.
        assertEquals(35, js(startMainScreen(), "getPhoneVersion"));
    }
}
