/*
 * Drives MainActivity under Robolectric and checks which page it loads into its WebView for
 * connectivity broadcasts, drawer choices, search intents, back presses and locale qualifiers.
 * JUnit makes a new instance per test, so the field initializers give every test its own fully
 * set-up activity. Helpers send broadcasts, pick drawer items or press back, and all end in
 * settle(), so queued looper work and the drawer slide are done before assertions read shadow
 * state. Tests that change global state, the security manager or Build.VERSION.SDK_INT, put it
 * back in finally blocks.
 */
package com.selraro.worldcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The query is appended URL-encoded, so "star wars" must arrive as "star%20wars".
     */
    private static final String SEARCH_EN = "http://en.sl.cinemahub.example/index.php?do=searchnew&names=";

    /**
     * The fields below read from this controller, so they must stay declared after it.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebView webView = activity.findViewById(R.id.webView);
    private final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    private final NavigationView navigationView = activity.findViewById(R.id.nav_view);

    /** Runs the main looper for two seconds of frames, so that broadcasts arrive and the drawer's slide ends. */
    private void settle() {
        // 120 frames of 16 ms make 1920 ms; computeScroll is called by hand because nothing draws,
        // and it advances the drawer's settling scroll.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Takes the activity as an argument because the search test also checks a second activity
     * built from a search intent.
     */
    private String loadedUrl(MainActivity of) {
        settle();
        return shadowOf((WebView) of.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private void connectivityChanged(NetworkInfo.State state) {
        // Only the state varies: CONNECTED must bring the start page and DISCONNECTED the offline
        // asset; nothing settles here, so callers read the result through loadedUrl.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    private void selectInDrawer(int id) {
        // Opening without animation starts the choice from a fully open drawer;
        // performIdentifierAction fires the item as a tap would.
        drawer.openDrawer(GravityCompat.START, false);
        navigationView.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private void pressBack() {
        // Both halves are sent because an Activity handles back on key up, and only for a press it
        // tracked from key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void startsWithToolbarDrawerWebViewAndSearch() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(6, navigationView.getMenu().size());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // mMenu is the options menu the activity keeps; the search item must carry an action view.
        assertTrue(activity.mMenu.findItem(R.id.menu_search).getActionView() != null);
    }

    @Test
    @Config(qualifiers = "ru")
    public void connectivityChangeLoadsStartPageOrOfflinePage() throws Exception {
        connectivityChanged(NetworkInfo.State.CONNECTED);
        assertEquals("http://ru.sl.cinemahub.example/", loadedUrl(activity));
        connectivityChanged(NetworkInfo.State.DISCONNECTED);
        assertEquals("file:///android_asset/noconnection.html", loadedUrl(activity));
        // open throws if noconnection.html is missing from the assets, so the offline URL must
        // point at a real file.
        activity.getAssets().open("noconnection.html").close();
    }

    @Test
    @Config(qualifiers = "es")
    public void unlistedLanguageGetsEnglishStartPage() {
        connectivityChanged(NetworkInfo.State.CONNECTED);
        // A language with no site of its own falls back to the English subdomain.
        assertEquals("http://en.sl.cinemahub.example/", loadedUrl(activity));
    }

    @Test
    @Config(qualifiers = "ru")
    public void drawerItemsLoadPagesAndCloseDrawer() {
        selectInDrawer(R.id.nav_films);
        assertEquals("http://ru.sl.cinemahub.example/film.php", loadedUrl(activity));
        // Picking an item must also close the drawer, which settle() lets finish sliding.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        selectInDrawer(R.id.nav_schedules);
        assertEquals("http://ru.sl.cinemahub.example/premiere/", loadedUrl(activity));
    }

    @Test
    public void premieresOutsideRussianAreTheUsOnes() {
        selectInDrawer(R.id.nav_schedules);
        // With no qualifier the locale is English, and the premiere page gets the /us/ path that
        // the Russian site lacks.
        assertEquals("http://en.sl.cinemahub.example/premiere/us/", loadedUrl(activity));
    }

    @Test
    public void exitFinishesAndExitsWithZero() {
        SecurityManager previous = System.getSecurityManager();
        // Starts at -1 so the assertion fails if System.exit is never reached; an array lets the
        // anonymous class write to it.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing stops System.exit, so the test JVM keeps running.
                throw new SecurityException("exit caught");
            }
        });
        try {
            selectInDrawer(R.id.nav_logout);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // Since the exit throws, isFinishing can be true here only if finish() ran before
        // System.exit.
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    @Test
    public void searchLoadsResultsAtStartAndWhileRunning() {
        // This covers a search that arrives at launch; controller.newIntent below covers one that
        // reaches a running activity.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, search("star wars")).setup().get();
        assertEquals(SEARCH_EN + "star%20wars", loadedUrl(started));

        controller.newIntent(search("matrix"));
        assertEquals(SEARCH_EN + "matrix", loadedUrl(activity));
    }

    @Test
    public void searchItemAndSearchKeyToggleSearchBox() {
        MenuItem search = activity.mMenu.findItem(R.id.menu_search);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertTrue(search.isActionViewExpanded());
        // onSearchRequested must collapse a search box that is open, so the search key toggles it.
        activity.onSearchRequested();
        assertFalse(search.isActionViewExpanded());

        int sdk = Build.VERSION.SDK_INT;
        // Runs onOptionsItemSelected with API level 13, where it must still report the item
        // handled; SDK_INT is static and shared across tests, hence the restore.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.HONEYCOMB_MR2);
        try {
            assertTrue(activity.onOptionsItemSelected(search));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void backClosesDrawerThenGoesBackInWebViewThenFinishes() {
        // The last pushed entry becomes the current URL, so film.php is current and the root page
        // is one step back.
        shadowOf(webView).pushEntryToHistory("http://en.sl.cinemahub.example/");
        shadowOf(webView).pushEntryToHistory("http://en.sl.cinemahub.example/film.php");
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and leaves the page as it was.
        pressBack();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("http://en.sl.cinemahub.example/film.php", webView.getUrl());
        pressBack();
        assertEquals("http://en.sl.cinemahub.example/", webView.getUrl());
        assertFalse(activity.isFinishing());
        // With no history left, back finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingPanelShowsWhilePageLoads() {
        // Connecting first gives the page URL that the callbacks below are called with.
        connectivityChanged(NetworkInfo.State.CONNECTED);
        String url = loadedUrl(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View loadingPan = activity.findViewById(R.id.loadingPan);
        // The callbacks are called by hand on the client the activity installed, read back through
        // the shadow.
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, loadingPan.getVisibility());
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, loadingPan.getVisibility());
    }
}
