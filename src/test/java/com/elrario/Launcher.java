package com.elrario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android's launcher does, and prints what it shows:
 * mvn -B test -Dtest=Launcher [-Durl=https://...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the manifest's MAIN/LAUNCHER activity, with the url extra when given, and follows to the screen it opens. */
    static HomeScreen start(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (url != null)
            launch.putExtra("url", url);
        return follow(launch);
    }

    /** Starts the activity that the intent names and returns the screen that it opens. */
    static HomeScreen follow(Intent start) throws Exception {
        Class<? extends Activity> first = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(first, start).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeScreen.class, next).setup().get();
    }

    @Test
    public void launch() throws Exception {
        HomeScreen screen = start(System.getProperty("url"));
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
        System.out.println("Activity: " + screen.getClass().getName());
        System.out.println("WebView loads: " + web.getLastLoadedUrl());
        System.out.println("Headers: " + web.getLastAdditionalHttpHeaders());
    }
}
