/*
 * Robolectric tests that drive ShareVineActivity against a local HTTP server serving the clip.
 * Each test sets clip and chunked, starts the activity, and uses awaitDownload to let the
 * background download finish and its UI work run. The tests then check the window layout, video
 * playback, the loading overlay, the spinner contents and the share Intent. Apps come from
 * SharerTest.install, which must run before start() so the spinner sees them.
 */
package com.gardara.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareVineActivityTest {

    /** What the clip server answers with; null answers 404. */
    private byte[] clip;
    /** Whether the clip is sent chunked, with no Content-Length. */
    private boolean chunked;
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, and clip and
     * chunked start as null and false.
     */
    private HttpServer server;

    @Before
    public void serveTheClipOnThisMachine() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            if (clip == null) {
                // A length of -1 sends no body, so the client gets a bare 404.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Length 0 makes HttpServer use chunked encoding with no Content-Length; otherwise
                // the exact length is sent, e.g. 8 for the sample clip.
                exchange.sendResponseHeaders(200, chunked ? 0 : clip.length);
                exchange.getResponseBody().write(clip);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("video.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
    }

    @After
    public void stopTheServer() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Starts the activity as Android does: from an Intent that carries the sharedText extra. */
    private static ShareVineActivity start() {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra("sharedText", "a clip").setType("text/plain");
        // setup() runs the activity through create, start, resume and becoming visible, so menus
        // and views exist when it returns.
        return Robolectric.buildActivity(ShareVineActivity.class, intent).setup().get();
    }

    /** Waits for the download on AsyncTask's own thread, then runs what it posts to the UI thread. */
    private static void awaitDownload() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countDown runs
        // only after any task queued earlier, such as the download, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test instead of hanging if the queue does not drain within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs what the finished task posted to the UI thread, such as hiding the overlay and
        // starting playback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAsFloatingDialogAndBackCloses() {
        ShareVineActivity activity = start();

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // The window must be 90% of the display width and 80% of its height, truncated to int;
        // e.g. a 480x800 display gives 432x640.
        assertEquals((int) (size.x * 0.9), attrs.width);
        assertEquals((int) (size.y * 0.8), attrs.height);
        assertEquals(0.5f, attrs.dimAmount, 0f);
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // The toolbar is the action bar: the options menu lands on it.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_send));
        assertNotNull(toolbar.getNavigationIcon());
        ImageView loading = (ImageView) activity.findViewById(R.id.loadingView);
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());

        // The navigation icon sits in the toolbar as an ImageButton child, so clicking every
        // ImageButton presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsPlaysAndSendsTheClipToTheChosenApp() throws Exception {
        // An eight-byte body; the saved file must match it byte for byte.
        clip = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // Installed before start() so the spinner lists them; WhatsApp comes first and Vine
        // second, so index 1 below picks Vine.
        SharerTest.install("com.whatsapp", "WhatsApp");
        SharerTest.install("co.vine.android", "Vine");
        ShareVineActivity activity = start();
        awaitDownload();

        File saved = new File(Environment.getExternalStorageDirectory(), "temporary_video_file.mp4");
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals("file:///sdcard/temporary_video_file.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Runs the selection work the spinner posted, so the send below uses Vine rather than the
        // default first item.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send)));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("co.vine.android", sent.getPackage());
        assertEquals(Uri.parse("file:///sdcard/temporary_video_file.mp4"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsAClipSentWithoutContentLength() throws Exception {
        clip = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // Sends the body with no Content-Length, so the download must read until the stream ends.
        chunked = true;
        ShareVineActivity activity = start();
        awaitDownload();

        File saved = new File(Environment.getExternalStorageDirectory(), "temporary_video_file.mp4");
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void failedDownloadKeepsTheOverlayAndRefusesToSend() throws Exception {
        // clip stays null, so the server answers 404 and the download fails.
        SharerTest.install("com.whatsapp", "WhatsApp");
        ShareVineActivity activity = start();
        awaitDownload();

        // The loading overlay stays visible after a failed download.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertFalse(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Sending without a loaded video only shows a toast; no Intent is started and the activity
        // stays open.
        assertEquals(activity.getString(R.string.video_not_loaded), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void spinnerListsTheVideoAppsWithIconAndNameAndTheRowOpensIt() {
        // Three apps are installed, but only two appear in the spinner: Instagram is left out, as
        // SharerTest shows it does not take video.
        SharerTest.install("com.instagram.android", "Instagram");
        SharerTest.install("co.vine.android", "Vine");
        SharerTest.install("com.whatsapp", "WhatsApp");
        ShareVineActivity activity = start();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);

        assertEquals(2, spinner.getCount());
        App whatsapp = (App) spinner.getItemAtPosition(0);
        App vine = (App) spinner.getItemAtPosition(1);
        assertEquals("com.whatsapp", whatsapp.getPackageName());
        assertEquals("co.vine.android", vine.getPackageName());
        // getSelectedView is the closed spinner's row for position 0; getDropDownView with a null
        // convertView forces a fresh row for position 1.
        assertRow(spinner.getSelectedView(), whatsapp);
        assertRow(spinner.getAdapter().getDropDownView(1, null, spinner), vine);

        // Clicking the layout around the spinner must open its popup.
        activity.findViewById(R.id.linear_layout_spinner).performClick();
        assertTrue(spinner.isPopupShowing());
    }

    private static void assertRow(View row, App app) {
        assertEquals(app.getAppName(), ((TextView) row.findViewById(R.id.appName)).getText().toString());
        // assertSame requires the very Drawable held by the App, not an equal copy.
        assertSame(app.getIcon(), ((ImageView) row.findViewById(R.id.appIcon)).getDrawable());
    }
}
