package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import service.LoginService;

public class ReceiverTest extends AppTest {

    @Before
    public void contracts() throws Exception {
        server.addUser("alice", "pw");
        server.addContract("alice", "C1", "120");
        server.addContract("alice", "C2", "99.5");
        server.addContract("alice", "C3", "100");
    }

    private List<String> notifiedOnBroadcast() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void notifiesEachContractAtFullProfit() {
        LoginService.saveUserInfo(context, "alice", "pw", server.login("alice", "pw"));
        List<String> texts = notifiedOnBroadcast();
        assertEquals(2, texts.size());
        assertEquals(1, texts.stream().filter(t -> t.contains("C1")).count());
        assertEquals(1, texts.stream().filter(t -> t.contains("C3")).count());
    }

    @Test
    public void refusedTokenLogsInAgainNotifiesAndSavesNewToken() {
        LoginService.saveUserInfo(context, "alice", "pw", "stale");
        assertEquals(2, notifiedOnBroadcast().size());
        assertNotEquals("stale", LoginService.getSavedUserInfo(context).get("userToken"));
    }
}
