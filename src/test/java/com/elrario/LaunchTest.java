/*
 * Starts the app through its launcher entry rather than HomeScreen directly, so the Splash
 * hand-off and its url extra are part of what is checked.
 */
package com.elrario;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensPortalWithHeadersAndShowsLoadingUntilFinished() throws Exception {
        // null means no url extra, as when the launcher icon is tapped.
        HomeScreen screen = Launcher.start(null);
        WebView webview = screen.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webview);
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
        assertEquals("android", web.getLastAdditionalHttpHeaders().get("x-app"));
        // The version header has to equal Splash.APP_VERSION, so a change there shows up in the
        // request headers.
        assertEquals(Splash.APP_VERSION, web.getLastAdditionalHttpHeaders().get("x-app-version"));

        WebViewClient client = web.getWebViewClient();
        // While a page loads, the loading panel and progress bar are visible and the WebView is
        // hidden; onPageFinished reverses that.
        client.onPageStarted(webview, "http://portal.example/", null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlerror).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progres).getVisibility());
        assertEquals(View.GONE, webview.getVisibility());
        client.onPageFinished(webview, "http://portal.example/");
        assertEquals(View.GONE, screen.findViewById(R.id.rlerror).getVisibility());
        assertEquals(View.VISIBLE, webview.getVisibility());
    }

    @Test
    public void notificationUrlOpensInsteadOfPortalUnlessNotHttp() throws Exception {
        ShadowWebView web = shadowOf((WebView) Launcher.start("https://other.example/job?id=7").findViewById(R.id.webview));
        assertEquals("https://other.example/job?id=7", web.getLastLoadedUrl());

        // A javascript: url extra is not loaded; the portal start page opens instead.
        web = shadowOf((WebView) Launcher.start("javascript:alert(1)").findViewById(R.id.webview));
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
    }
}
