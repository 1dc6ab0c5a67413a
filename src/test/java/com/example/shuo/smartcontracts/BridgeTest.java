/*
 * Checks the JavaScript bridge calls the main screen offers its page: a payment order signed with
 * MD5 and posted by the payment screen, image picking returned as Base64 JPEG, profit
 * notifications, and sharing. Each test opens the main screen through the splash, calls a bridge
 * method by name, and inspects started intents, dialogs, notifications or posted bytes through
 * Robolectric shadows.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrirel.mobilepaybygopay_wap.GopayByWap;
import com.talrirel.mobilepaybygopay_wap.LayoutGopayWebview;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class BridgeTest extends AppTest {

    /**
     * BigInteger with sign 1 reads the digest as unsigned and %032x pads leading zeros, so the
     * result matches the 32-digit lowercase form MD5Encrypt produces.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    @Config(shadows = PostRecorder.class)
    public void rechargeToGfbOpensSignedOrderThatIsPosted() throws Exception {
        LoginActivity main = startMainScreen();
        // Order number ORD1 and amount 100 must reappear inside both signed strings below.
        js(main, "rechargeToGfb", "ORD1", "100");
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(GopayByWap.class.getName(), pay.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> order = (HashMap<String, String>) pay.getSerializableExtra("AuthInfo");
        String head = "version=[2.1]tranCode=[8888]merchantID=[YOUR_MERCHANT_ID]merOrderNum=[ORD1]";
        // The mobile signature covers the fixed head, the buyer contact and the verification code
        // in that order, each value in brackets, so any change to field order or spelling breaks
        // the match.
        assertEquals(md5(head + "buyerContact=[" + order.get("buyerContact") + "]VerficationCode=[YOUR_VERIFICATION_CODE]"),
                order.get("mobileSighValue"));
        assertEquals(md5(head + "tranAmt=[100]feeAmt=[]tranDateTime=[" + order.get("tranDateTime") + "]frontMerUrl=[]backgroundMerUrl=["
                + server.url() + "/member/conntracRecharge/appRecharge]orderId=[]gopayOutOrderId=[]tranIP=[127.0.0.1]respCode=[]"
                + "gopayServerTime=[]VerficationCode=[YOUR_VERIFICATION_CODE]"), order.get("sign_value"));

        // Building the payment screen makes it post the form, which PostRecorder captures instead
        // of loading.
        GopayByWap wap = Robolectric.buildActivity(GopayByWap.class, pay).setup().get();
        String posted = new String(PostRecorder.data, "UTF-8");
        // The two signatures must be the last two posted fields, in this order.
        assertTrue(posted.contains("&merRemark2=" + order.get("mobileSighValue") + "&signValue=" + order.get("sign_value")));
        WebView wv = ((LayoutGopayWebview) ((ViewGroup) wap.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // An outmail link is handed to the system with its url parameter as the intent data.
        client.shouldOverrideUrlLoading(wv, "http://mobi/outmail?url=http://mail.example/box");
        assertEquals("http://mail.example/box", shadowOf(wap).getNextStartedActivity().getDataString());
        // Back asks for confirmation in a dialog instead of leaving the payment screen.
        wap.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(wap.isFinishing());
        // Reaching the merchant return address finishes the screen.
        client.shouldOverrideUrlLoading(wv, "https://gateway.example/mobile/pay/retMerchart?ok");
        assertTrue(wap.isFinishing());
    }

    @Test
    public void pickedPictureComesBackAsSmallJpegAndCancelAsEmpty() throws Exception {
        // Storage permission is granted first so the picker is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity main = startMainScreen();
        File picture = File.createTempFile("pick", ".png");
        // A 640 by 480 picture must come back 200 by 150, the same 4:3 shape at a smaller size.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);

        // The bridge call runs on its own thread because it returns only after a result is
        // delivered below, which needs the main looper that await drives.
        Future<Object> picked = Executors.newSingleThreadExecutor().submit(() -> js(main, "getImgBase64"));
        Intent pick = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picture comes back through a file: URI pointing at the temporary PNG.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(Base64.decode((String) picked.get(5, TimeUnit.SECONDS), Base64.DEFAULT)));
        assertEquals(200, jpeg.getWidth());
        assertEquals(150, jpeg.getHeight());

        Future<Object> cancelled = Executors.newSingleThreadExecutor().submit(() -> js(main, "getImgBase64"));
        pick = await(() -> shadowOf(main).getNextStartedActivity());
        // A cancelled pick with no data must still release the call, with an empty string.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", cancelled.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void pictureUnreadableOrNotAllowedComesBackEmpty() throws Exception {
        LoginActivity main = startMainScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Future<Object> unreadable = Executors.newSingleThreadExecutor().submit(() -> js(main, "getImgBase64"));
        Intent pick = await(() -> shadowOf(main).getNextStartedActivity());
        // A content URI that nothing serves cannot be read, and the call yields an empty string.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/7")));
        assertEquals("", unreadable.get(5, TimeUnit.SECONDS));

        // With permission denied and a rationale due, the call must return an empty string without
        // any picker result being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals("", Executors.newSingleThreadExecutor().submit(() -> js(main, "getImgBase64")).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void profitNotificationOnceAndItsTapOpensSplash() throws Exception {
        LoginActivity main = startMainScreen();
        // Four calls over two contracts, each named twice, must post only two notifications: a
        // repeat for a contract already notified posts nothing.
        js(main, "profitBroadcast", "C7", "150");
        js(main, "profitBroadcast", "C8", "150");
        js(main, "profitBroadcast", "C8", "150");
        js(main, "profitBroadcast", "C7", "150");
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        String texts = posted.get(0).extras.getString(Notification.EXTRA_TEXT) + posted.get(1).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(texts.contains("C7") && texts.contains("C8"));
        // Sending the notification's pending intent starts the splash activity.
        posted.get(0).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAddsChosenPlatformMarkToLink() throws Exception {
        LoginActivity main = startMainScreen();
        js(main, "shareFromJs", "Title", "http://share.example/c?id=1", "Text", "http://share.example/a.png", "http://share.example");
        // The platform list dialog appears asynchronously, hence the await.
        AlertDialog platforms = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // Choosing the item at index 2 must add platefrom=3 and a t= parameter to the link.
        shadowOf(platforms).clickOnItem(2);
        Intent sheet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link already has a query, so the mark is joined with & rather than ?.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example/c?id=1&platefrom=3&t="));
    }

    /** records what the payment screen posts */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instance; it holds only the most recent
         * post body and is not cleared between tests.
         */
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            data = postData;
        }
    }
}
