/*
 * Feeds push messages to MyFirebaseMessagingService and token refreshes to
 * MyFirebaseInstanceIDService, then checks the notifications that Robolectric's
 * NotificationManager shadow recorded and the request sent to register the device. A local
 * HttpServer on a free loopback port serves the notification image and, through the http.proxyHost
 * and http.proxyPort system properties, the portal's answer. Every request it gets is queued in
 * requests so tests can see what was asked for. stop() clears those properties so later tests
 * connect directly again.
 */
package com.elrario;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Body returned for every path not ending in .png; the registration test expects exactly this
     * text in the log.
     */
    static final String ANSWER = "{\"status\":\"registered\"}";
    HttpServer server;
    /**
     * The server's handler thread adds to this queue while the test thread polls it with a
     * timeout.
     */
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    /** A server on this machine: the image for a notification, and the portal's answer through the proxy setting. */
    @Before
    public void serve() throws Exception {
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds src.
        final byte[] image = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Paths ending in .png get the launcher icon's bytes; all others get ANSWER as UTF-8.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : ANSWER.getBytes("UTF-8");
            // The exact length is sent up front, and closing the body stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so the proxy set by the registration test does not reach other tests in this
        // JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The notifications that the message shows. */
    static List<Notification> receive(Map<String, String> data) {
        Context context = RuntimeEnvironment.getApplication();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing first means the returned list holds only this message's notifications; a fresh
        // service is created through its lifecycle before the call.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return receivedSoFar();
    }

    /**
     * Everything shown since the last cancelAll, for when several messages must be seen together.
     */
    static List<Notification> receivedSoFar() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageShowsNotificationWithPictureThatOpensItsLink() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New job");
        data.put("message", "Open now");
        data.put("color", "#FF0000");
        data.put("tag", "job");
        data.put("click_action", "https://jobs.example.com/7");
        // The image points at the local server, so the picture download needs no outside network.
        data.put("image", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
        Notification notification = receive(data).get(0);
        assertEquals("New job", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The six-digit colour #FF0000 arrives with full alpha as 0xFFFF0000.
        assertEquals(0xFFFF0000, notification.color);
        assertEquals("job", notification.category);
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(picture.getWidth(), 2 * picture.getHeight()); // the 48x48 image resized to 600x300

        // a second message with another link: each notification opens its own
        data.put("click_action", "https://jobs.example.com/8");
        // Sent without clearing, so both notifications are listed and the set below must hold two
        // distinct links.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Set<String> links = new HashSet<>();
        for (Notification shown : receivedSoFar())
            links.add(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("url"));
        assertEquals(new HashSet<>(Arrays.asList("https://jobs.example.com/7", "https://jobs.example.com/8")), links);

        // Following the saved intent through the launcher path shows that the url extra reaches
        // HomeScreen's WebView.
        HomeScreen screen = Launcher.follow(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("https://jobs.example.com/7", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void noDataNoNotificationLongMessageBigTextShortPlainDefaultColour() {
        // An empty data map shows no notification.
        assertTrue(receive(new HashMap<String, String>()).isEmpty());

        Map<String, String> data = new HashMap<>();
        data.put("message", "A new job that matches your search is open");
        Notification notification = receive(data).get(0);
        // A long message gets BigTextStyle; the short one below has no style template at all.
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // With no color key, the notification falls back to 0xFF030303.
        assertEquals(0xFF030303, notification.color);
        // Without click_action the open intent has no url extra, so HomeScreen opens its default
        // page.
        assertFalse(shadowOf(notification.contentIntent).getSavedIntent().hasExtra("url"));

        data.put("message", "Short");
        assertNull(receive(data).get(0).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void tokenRefreshRegistersDeviceWithPortalAndLogsAnswer() throws Exception {
        // Routes plain http through the local server, so the portal request lands in requests
        // without outside network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The registration URL carries the os type and this install's token as query parameters;
        // poll waits up to 10 seconds for it to arrive.
        assertEquals("http://portal.example/wp-json/apnwp/register?os_type=android&device_token="
                + FirebaseInstanceId.getInstance().getToken(), requests.poll(10, TimeUnit.SECONDS));
        // Up to 200 rounds of 25 ms, about 5 seconds; each round idles the main looper so that a
        // result posted there can run and be logged.
        for (int i = 0; i < 200 && !logged(ANSWER); i++) {
            Thread.sleep(25);
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        }
        assertTrue(logged(ANSWER));
    }

    /**
     * True when any log entry under the service's TAG has exactly this message.
     */
    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyFirebaseInstanceIDService.TAG))
            if (message.equals(item.msg))
                return true;
        return false;
    }
}
