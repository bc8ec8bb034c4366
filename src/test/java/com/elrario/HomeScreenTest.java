package com.elrario;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Asset page that HomeScreen loads in place of a page that failed.
     */
    static final String ERROR_PAGE = "file:///android_asset/error-page.html";
    ActivityController<HomeScreen> home;
    HomeScreen screen;
    WebView webview;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void open() {
        // setup() runs create, start and resume and makes the activity visible, so the WebView is
        // configured before any test step.
        home = Robolectric.buildActivity(HomeScreen.class).setup();
        screen = home.get();
        webview = screen.findViewById(R.id.webview);
        web = shadowOf(webview);
        // Tests call this client's callbacks directly to stand in for navigation events from the
        // WebView.
        client = web.getWebViewClient();
    }

    @Test
    public void tappedLinkLoadsWithHeadersAndWhatsappAlsoOpensViewIntent() {
        // true means HomeScreen handled the link itself, here by loading it with its own headers,
        // of which x-app is checked.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://portal.example/jobs"));
        assertEquals("http://portal.example/jobs", web.getLastLoadedUrl());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("x-app"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A whatsapp: link goes to the system as an ACTION_VIEW intent, and the WebView stays on
        // the previous page.
        client.shouldOverrideUrlLoading(webview, "whatsapp://send?text=hi");
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("whatsapp://send?text=hi", view.getDataString());
        assertEquals("http://portal.example/jobs", web.getLastLoadedUrl());

        // no app for the link: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webview, "whatsapp://send?text=hi");
        assertEquals("http://portal.example/jobs", web.getLastLoadedUrl());
    }

    @Test
    public void resumeKeepsTheOpenPage() {
        client.shouldOverrideUrlLoading(webview, "http://portal.example/jobs");
        // Pausing and resuming must not reload the start page over the page the user navigated to.
        home.pause().resume();
        assertEquals("http://portal.example/jobs", web.getLastLoadedUrl());
    }

    /** A failed request of the page itself, or of one of its parts. */
    static void fail(WebViewClient client, WebView webview, final boolean mainFrame) {
        // Only the URL and isForMainFrame vary; the other answers are those of a plain GET without
        // a gesture.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? "http://portal.example/" : "http://portal.example/logo.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // Uses the request-based onReceivedError, which also reports failures of parts of a page,
        // unlike the older form in loadErrorLoadsErrorPage.
        client.onReceivedError(webview, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        });
    }

    @Test
    public void loadErrorLoadsErrorPage() {
        // The older form reports only the page itself, and it sends HomeScreen to the error page.
        client.onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://portal.example/");
        assertEquals(ERROR_PAGE, web.getLastLoadedUrl());

        webview.loadUrl("http://portal.example/");
        // A failed logo image must not replace the page; only the main-frame failure that follows
        // does.
        fail(client, webview, false);
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
        fail(client, webview, true);
        assertEquals(ERROR_PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void notFoundTitleShowsErrorPanelThenRetryReloadsLastAddressAndLogoTheStart() {
        // Starting the page records its address, which retry reloads later.
        client.onPageStarted(webview, "http://portal.example/missing", null);
        // A 404 Not Found title makes HomeScreen load the error page, put 404 in the error text
        // and show the retry panel.
        web.getWebChromeClient().onReceivedTitle(webview, "404 Not Found");
        assertEquals(ERROR_PAGE, web.getLastLoadedUrl());
        assertEquals("404", ((TextView) screen.findViewById(R.id.error)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlerror2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.retry).getVisibility());
        // Even after the error page has started, retry must reload the missing page and not the
        // error page.
        client.onPageStarted(webview, ERROR_PAGE, null); // as the WebView does for the error page

        screen.findViewById(R.id.retry).performClick();
        assertEquals("http://portal.example/missing", web.getLastLoadedUrl());
        // The logo leads to the portal start address rather than the last one.
        screen.findViewById(R.id.local_logo).performClick();
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
    }

    @Test
    public void invalidCertificateAsksThenProceedsOrCancelsToErrorPage() {
        final StringBuilder answers = new StringBuilder();
        // Records each answer, so the test can tell which button reached the handler and in what
        // order.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed "); }
            @Override public void cancel() { answers.append("cancel "); }
        };
        // The SslError is null; the dialog text checked below is the fixed invalid-certificate
        // string.
        client.onReceivedSslError(webview, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.notification_error_ssl_cert_invalid),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work that the button posted before the assertions.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("proceed ", answers.toString());
        assertEquals("http://portal.example/", web.getLastLoadedUrl());

        // Second prompt: cancel must reach the handler and send the WebView to the error page.
        client.onReceivedSslError(webview, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("proceed cancel ", answers.toString());
        assertEquals(ERROR_PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        // With history, back navigates inside the WebView instead of closing the activity.
        web.setCanGoBack(true);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The action-bar up button acts as back too, so the key press and the up press make two
        // goBack calls.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // Without history, the same key press finishes the activity.
        web.setCanGoBack(false);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fabLoadsJobSeekerPage() {
        // Another site is loaded first, so the FAB's load of the portal shows up as a change.
        webview.loadUrl("http://other.example/");
        screen.findViewById(R.id.fab).performClick();
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
    }

    @Test
    public void thirdLongPressOpensSetting() {
        // the WebView's engine hands each long press to the view's listener
        View.OnLongClickListener press = shadowOf(webview).getOnLongClickListener();
        // Two long presses start nothing; only the third opens Setting.
        press.onLongClick(webview);
        press.onLongClick(webview);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        press.onLongClick(webview);
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
