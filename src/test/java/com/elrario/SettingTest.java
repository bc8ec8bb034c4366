/*
 * Exercises the Setting screen, where typed addresses are checked and added to a saved list, and
 * its link back to HomeScreen through shared storage. The list lives in preferences file jobs
 * under urllist as one space-separated string. A picked address travels through that storage to
 * HomeScreen, which checks and loads it on its next resume.
 */
package com.elrario;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Types into the field and presses add, the same path a user takes.
     */
    static void add(Setting setting, String url) {
        ((EditText) setting.findViewById(R.id.txtview)).setText(url);
        setting.findViewById(R.id.add).performClick();
    }

    static ListView list(Setting setting) {
        return setting.findViewById(R.id.lst);
    }

    @Test
    public void addedAddressesListNewestFirstAndAreKept() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        add(setting, "http://www.example.org");
        add(setting, "https://jobs.example.com/x");
        // The list shows the newest first, while the stored string keeps the order of adding, each
        // address followed by a space.
        assertEquals("https://jobs.example.com/x", list(setting).getAdapter().getItem(0));
        assertEquals("http://www.example.org", list(setting).getAdapter().getItem(1));
        assertEquals("http://www.example.org https://jobs.example.com/x ",
                setting.getSharedPreferences("jobs", 0).getString("urllist", null));
    }

    @Test
    public void badInputGivesItsMessageAndAddsNothing() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Each input paired with the toast it must raise: empty, containing a space, and a bare
        // word.
        String[][] cases = {{"", "Please Enter Url."}, {"http://a b.example", "Remove space between text."},
                {"portal", "Url is not Valid."}};
        for (String[] c : cases) {
            add(setting, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After all three rejections the saved list is still empty.
        assertEquals("", new ShareData(setting).getSharedVal("urllist"));
    }

    @Test
    public void pickedAddressClosesSettingAndHomeScreenChecksIt() {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        WebView webview = home.get().findViewById(R.id.webview);
        View.OnLongClickListener press = shadowOf(webview).getOnLongClickListener();
        // Three long presses open Setting from HomeScreen, as in HomeScreenTest.
        for (int i = 0; i < 3; i++)
            press.onLongClick(webview);
        // Built from the intent that HomeScreen started, so Setting runs as if opened from there.
        Setting setting = Robolectric.buildActivity(Setting.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        add(setting, "https://jobs.example.com/x");
        // Picking the first row chooses that address and closes Setting.
        list(setting).performItemClick(null, 0, 0);
        assertTrue(setting.isFinishing());

        // The pick takes effect when HomeScreen resumes: it shows the checking toast and loads the
        // address.
        home.pause().resume();
        assertEquals("Checking ...   https://jobs.example.com/x", ShadowToast.getTextOfLatestToast());
        assertEquals("https://jobs.example.com/x", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void clearAllEmptiesListAndAddressButUpArrowOnlyCloses() {
        ShareData shareData = new ShareData(RuntimeEnvironment.getApplication());
        shareData.SaveVal("urllist", "https://jobs.example.com/x ");
        shareData.SaveVal("durl", "https://jobs.example.com/x");
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The up arrow only closes; durl keeps its value.
        setting.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(setting.isFinishing());
        assertEquals("https://jobs.example.com/x", shareData.getSharedVal("durl"));

        setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Clear all empties both urllist and durl and closes Setting; on resume HomeScreen falls
        // back to the portal.
        setting.findViewById(R.id.clearall).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("", shareData.getSharedVal("urllist"));
        assertEquals("", shareData.getSharedVal("durl"));
        home.pause().resume();
        assertEquals("http://portal.example/", shadowOf((WebView) home.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
