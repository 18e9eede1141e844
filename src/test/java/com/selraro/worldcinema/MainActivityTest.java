package com.selraro.worldcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebView webView = activity.findViewById(R.id.webView);
    private final NavigationView navigationView = activity.findViewById(R.id.nav_view);

    @Test
    public void startsWithToolbarDrawerWebViewAndSearch() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(6, navigationView.getMenu().size());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.mMenu.findItem(R.id.menu_search).getActionView() != null);
    }
}
