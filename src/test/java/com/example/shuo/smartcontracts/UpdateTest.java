/*
 * Checks the update flow on the main screen: the startup version check shows a dialog, accepting
 * it downloads the package with progress and starts the installer, a failed download is reported,
 * a page-requested check reports being newest, and a silent server does not block startup. Dialogs
 * and toasts come from background work, so each is awaited.
 */
package com.example.shuo.smartcontracts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTest {

    private static AlertDialog updateDialog() throws Exception {
        // Waits until the latest dialog is a support AlertDialog, skipping any other dialog shown
        // first.
        return await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void newerVersionAtStartIsShownDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[5000];
        // 5000 bytes with a nonzero last byte let the content comparison catch a truncated file.
        apk[4999] = 7;
        server.setVersion("2.0", "3.2M", "faster:fixes", apk);
        LoginActivity main = startMainScreen();
        AlertDialog update = updateDialog();
        String message = ((TextView) update.findViewById(android.R.id.message)).getText().toString();
        // The description's colon-separated items appear one per line after the version and size
        // lines.
        assertTrue(message, message.startsWith("最新版本：2.0\n新版本大小：3.2M\n") && message.endsWith("faster\nfixes\n"));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressDialog progress = await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? (ProgressDialog) ShadowDialog.getLatestDialog() : null);
        Intent install = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is started for the package MIME type, and the downloaded file's bytes
        // equal what the server served.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // Max and progress both equal the 5000-byte length, so the bar was filled by the whole
        // body.
        assertEquals(5000, progress.getMax());
        assertEquals(5000, progress.getProgress());
    }

    @Test
    public void failedDownloadIsShown() throws Exception {
        // A null package makes the download fail, which must end in a toast.
        server.setVersion("2.0", "3.2M", "fixes", null);
        startMainScreen();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("下载新版本失败", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void pageAskingSaysNewestWhenVersionsMatch() throws Exception {
        // The setup's version "1.0" is expected to match the app, so the check ends in the
        // already-newest toast.
        js(startMainScreen(), "updateVersion");
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentServerAtStartLeavesMainThreadFreeThenShowsLoading() throws Exception {
        Intent start = startSplash();
        ServerSocket silent = silentServer();
        long begin = System.nanoTime();
        Robolectric.buildActivity(LoginActivity.class, start).setup();
        // Setup must return within three seconds although the server never replies, so the check
        // is not on the main thread.
        assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(3));
        silent.close();
        // Closing the socket lets the pending check fail, after which a progress dialog is
        // expected to be showing.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? ShadowDialog.getLatestDialog() : null).isShowing());
    }
}
