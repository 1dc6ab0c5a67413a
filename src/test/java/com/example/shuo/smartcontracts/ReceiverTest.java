/*
 * Checks the connectivity broadcast receiver: it logs in again with the saved account if the token
 * is refused, fetches the contracts and notifies those at full profit. The receiver works
 * asynchronously, so each test waits on the future of its pending result before reading posted
 * notifications.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import service.LoginService;

public class ReceiverTest extends AppTest {

    @Before
    public void contracts() throws Exception {
        // Ratios 120 and 100 reach full profit while 99.5 does not, so exactly C1 and C3 are
        // expected.
        server.addUser("alice", "pw");
        server.addContract("alice", "C1", "120");
        server.addContract("alice", "C2", "99.5");
        server.addContract("alice", "C3", "100");
    }

    /** sends the broadcast; the receiver's work ends with the future */
    private Future<?> broadcast() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first receiver registered for the connectivity action is taken as the app's
        // receiver.
        BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).get(0);
        context.sendBroadcast(change);
        // Idling the main looper delivers the broadcast, so onReceive has run before its pending
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The future completes when the receiver finishes its asynchronous work.
        return shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
    }

    private List<String> notifiedOnBroadcast() throws Exception {
        broadcast().get(30, TimeUnit.SECONDS);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void notifiesEachContractAtFullProfit() throws Exception {
        // A token issued by the server for alice is saved, so no new login should be needed.
        LoginService.saveUserInfo(context, "alice", "pw", server.login("alice", "pw"));
        List<String> texts = notifiedOnBroadcast();
        assertEquals(2, texts.size());
        assertEquals(1, texts.stream().filter(t -> t.contains("C1")).count());
        assertEquals(1, texts.stream().filter(t -> t.contains("C3")).count());
    }

    @Test
    public void refusedTokenLogsInAgainNotifiesAndSavesNewToken() throws Exception {
        LoginService.saveUserInfo(context, "alice", "pw", "stale");
        assertEquals(2, notifiedOnBroadcast().size());
        // After the stale token is refused, the token from the new login replaces it.
        assertNotEquals("stale", LoginService.getSavedUserInfo(context).get("userToken"));
    }

    @Test
    public void silentServerLeavesMainThreadFree() throws Exception {
        LoginService.saveUserInfo(context, "alice", "pw", "tk");
        ServerSocket silent = silentServer();
        long start = System.nanoTime();
        Future<?> done = broadcast();
        // Returning within three seconds while the server never answers shows the network work is
        // off the main thread.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
        // Closing the socket makes the pending request fail, so the receiver's work can end before
        // the wait below.
        silent.close();
        done.get(30, TimeUnit.SECONDS);
    }
}
