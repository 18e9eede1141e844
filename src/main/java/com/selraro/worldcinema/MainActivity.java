/*
 * Hosts a single WebView that shows pages of a per-language cinema site, picking the site by the
 * device's default language and falling back to English for any language outside the nine it
 * handles. Drawer items, search intents and connectivity broadcasts all end in loadPage, which
 * loads the URL and installs a client that shows and hides a loading panel. A connectivity
 * receiver, registered in onCreate and removed in onDestroy, reloads the start page when a network
 * is connected and a bundled offline page otherwise. The back key first walks WebView history,
 * then closes the drawer, then leaves the activity.
 */
package com.selraro.worldcinema;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base address of each language's site, chosen by matching Locale.getDefault().getLanguage()
     * against the code in the name. URL_EN doubles as the fallback for every unlisted language.
     * The home item, the search URL and the reconnect handler build on these, while the other
     * drawer sections spell out their full addresses inline.
     */
    private static final String URL_RU = "http://ru.sl.cinemahub.example/";
    private static final String URL_EN = "http://en.sl.cinemahub.example/";
    private static final String URL_UK = "http://uk.sl.cinemahub.example/";
    private static final String URL_FR = "http://fr.sl.cinemahub.example/";
    private static final String URL_BE = "http://be.sl.cinemahub.example/";
    private static final String URL_IT = "http://it.sl.cinemahub.example/";
    private static final String URL_ZH = "http://zh.sl.cinemahub.example/";
    private static final String URL_DE = "http://de.sl.cinemahub.example/";
    private static final String URL_JA = "http://ja.sl.cinemahub.example/";

    /**
     * Options menu saved by onCreateOptionsMenu so that onSearchRequested can find the search
     * item; it stays null until the menu has been created.
     */
    Menu mMenu;

    /**
     * The only content view; every page load in this class goes through it via loadPage.
     */
    private WebView webView;

    private static final String TAG = "MainActivity";

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requests a banner with a default ad request as soon as the layout is inflated.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Called after attaching the listener so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Assigned before handleIntent runs, because handleIntent can call loadPage, which uses
        // this field.
        webView = findViewById(R.id.webView);

        // Paired with the unregister in onDestroy; every connectivity broadcast after this point
        // can replace the current page through mConnReceiver.
        this.registerReceiver(this.mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        webView.getSettings().setJavaScriptEnabled(true);
        // This client stays in place only until the first loadPage call, which installs its own
        // client over it.
        webView.setWebViewClient(new SimpleWebViewClientImpl(this));

        // Covers the case where the activity is first started by a search intent; handleIntent
        // ignores any other launch intent.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver does not keep calling into a
        // destroyed activity.
        unregisterReceiver(mConnReceiver);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Reached when onKeyDown passes the back key on, that is when the drawer is open or the
        // WebView has no history. An open drawer is closed first; only with it closed does the
        // default handling finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        mMenu = menu;

        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.main, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The widget sends a submitted query as an ACTION_SEARCH intent to this activity, which
        // arrives in onCreate or onNewIntent and becomes a site search in handleIntent.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Tapping the search item toggles its expanded state through onSearchRequested; any
            // other item is reported as unhandled by returning false.
            case R.id.menu_search:
                onSearchRequested();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each section below picks its address by the device's default language. For example, a
        // device set to Spanish reports language es, matches none of the nine codes and gets the
        // English address.
        if (id == R.id.nav_home) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                String url = URL_RU;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                String url = URL_EN;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                String url = URL_UK;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                String url = URL_FR;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                String url = URL_BE;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                String url = URL_IT;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                String url = URL_ZH;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                String url = URL_DE;
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                String url = URL_JA;
                loadPage(url);
            } else {
                String url = URL_EN;
                loadPage(url);
            }
        }  else  if (id == R.id.nav_news) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                String url = "http://ru.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                String url = "http://en.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                String url = "http://uk.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                String url = "http://fr.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                String url = "http://be.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                String url = "http://it.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                String url = "http://zh.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                String url = "http://de.sn.cinemahub.example/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                String url = "http://ja.sn.cinemahub.example/";
                loadPage(url);
            } else {
                String url = "http://en.sn.cinemahub.example/";
                loadPage(url);
            }
        } else if (id == R.id.nav_films) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                String url = "http://ru.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                String url = "http://en.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                String url = "http://uk.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                String url = "http://fr.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                String url = "http://be.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                String url = "http://it.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                String url = "http://zh.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                String url = "http://de.sl.cinemahub.example/film.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                String url = "http://ja.sl.cinemahub.example/film.php";
                loadPage(url);
            } else {
                String url = "http://en.sl.cinemahub.example/film.php";
                loadPage(url);
            }
        } else if (id == R.id.nav_multfilm) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                String url = "http://ru.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                String url = "http://en.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                String url = "http://uk.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                String url = "http://fr.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                String url = "http://be.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                String url = "http://it.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                String url = "http://zh.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                String url = "http://de.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                String url = "http://ja.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            } else {
                String url = "http://en.sl.cinemahub.example/multfilm.php";
                loadPage(url);
            }
        } else if (id == R.id.nav_schedules) {
            // Russian schedules use the bare premiere path, while every other language, the
            // English fallback included, adds the us segment.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                String url = "http://ru.sl.cinemahub.example/premiere/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                String url = "http://en.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                String url = "http://uk.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                String url = "http://fr.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                String url = "http://be.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                String url = "http://it.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                String url = "http://zh.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                String url = "http://de.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                String url = "http://ja.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            } else {
                String url = "http://en.sl.cinemahub.example/premiere/us/";
                loadPage(url);
            }
        } else if (id == R.id.nav_logout) {
            // System.exit does not return, so in this branch the drawer is never closed and
            // nothing below runs.
            finish();
            System.exit(0);
        }

        // Every other item, including an unrecognised id, closes the drawer; returning true lets
        // NavigationView show the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history while the drawer is closed. With no history or
        // with the drawer open, the key goes to the default handling, which ends in onBackPressed
        // to close the drawer or leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (webView.canGoBack() && !drawer.isDrawerOpen(GravityCompat.START)) {
                webView.goBack();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Consumed, so the activity stays open after going back one page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts loading url and then installs a fresh client, replacing whatever client was set
     * before, including the one from onCreate. The new client shows the loadingPan view when a
     * page starts and hides it when a page finishes, so the panel also tracks links the user
     * follows inside the WebView.
     */
    private void loadPage(String url) {

        // Repeats the setting from onCreate so that every load runs with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, which keeps link navigation inside this WebView instead
                // of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.loadingPan).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.loadingPan).setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to the running activity get the same handling as the launch
        // intent. setIntent is not called, so getIntent keeps returning the original intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents are acted on; a normal launch intent leaves the WebView
        // untouched here.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Uri.encode escapes the query for the names parameter; for example star wars becomes
            // star%20wars before being appended to the language's search path.
            String query = Uri.encode(intent.getStringExtra(SearchManager.QUERY));
            // Same language rule as the drawer: nine handled codes, and anything else searches the
            // English site.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                loadPage(URL_RU + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                loadPage(URL_EN + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("uk")) {
                loadPage(URL_UK + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                loadPage(URL_FR + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("be")) {
                loadPage(URL_BE + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("it")) {
                loadPage(URL_IT + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("zh")) {
                loadPage(URL_ZH + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("de")) {
                loadPage(URL_DE + "index.php?do=searchnew&names=" + query);
            } else if (Locale.getDefault().getLanguage().equals("ja")) {
                loadPage(URL_JA + "index.php?do=searchnew&names=" + query);
            } else {
                loadPage(URL_EN + "index.php?do=searchnew&names=" + query);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onSearchRequested() {
        // From Ice Cream Sandwich on, the search item's action view is toggled, expanded if
        // collapsed and collapsed if expanded. Older versions route the item through the base
        // options handling instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItem mi = mMenu.findItem(R.id.menu_search);
            if (mi.isActionViewExpanded()) {
                mi.collapseActionView();
            } else {
                mi.expandActionView();
            }
        } else {
            super.onOptionsItemSelected(mMenu.findItem(R.id.menu_search));
        }
        // The result comes from the base implementation, called after the toggle on every path.
        return super.onSearchRequested();
    }

    // On a connectivity change, load the start page for the current language
    // or the offline page.
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity =
                    intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason =
                    intent.getStringExtra(
                            ConnectivityManager.EXTRA_REASON);
            boolean isFailover =
                    intent.getBooleanExtra(
                            ConnectivityManager.EXTRA_IS_FAILOVER, false);

            // Read from the broadcast's network info extra; its connected state alone picks
            // between the start page and the offline page.
            NetworkInfo currentNetworkInfo =
                    intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo =
                    intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            // A connected network reloads the language's start page, so whatever page was open is
            // replaced on every such broadcast.
            if (currentNetworkInfo.isConnected()) {

                if (Locale.getDefault().getLanguage().equals("ru")) {
                    loadPage(URL_RU);
                } else if (Locale.getDefault().getLanguage().equals("en")) {
                    loadPage(URL_EN);
                } else if (Locale.getDefault().getLanguage().equals("uk")) {
                    loadPage(URL_UK);
                } else if (Locale.getDefault().getLanguage().equals("fr")) {
                    loadPage(URL_FR);
                } else if (Locale.getDefault().getLanguage().equals("be")) {
                    loadPage(URL_BE);
                } else if (Locale.getDefault().getLanguage().equals("it")) {
                    loadPage(URL_IT);
                } else if (Locale.getDefault().getLanguage().equals("zh")) {
                    loadPage(URL_ZH);
                } else if (Locale.getDefault().getLanguage().equals("de")) {
                    loadPage(URL_DE);
                } else if (Locale.getDefault().getLanguage().equals("ja")) {
                    loadPage(URL_JA);
                } else {
                    loadPage(URL_EN);
                }
            } else {
                // Loaded from the app's bundled assets, so it displays without any network.
                loadPage("file:///android_asset/noconnection.html");
            }
        }
    };

}
