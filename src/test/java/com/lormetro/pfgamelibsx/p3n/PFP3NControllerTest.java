/*
 * Tests the controller that shows HTML in a web view inside a fragment tagged P3NFragment, along
 * with its device getters. present() calls presentWebView, drains the looper and walks the
 * fragment's views, taking the last child at each level until it reaches the WebView. Links are
 * exercised through the view's WebViewClient. A close link dismisses the view, while an ad click
 * fetches a URL from a local HTTP server on a background thread and opens the market. After each
 * test dismiss() runs and pops the back stack so the next activity can take the fragment.
 */
package com.lormetro.pfgamelibsx.p3n;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormetro.pfgamelibsx.PFGameActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(RobolectricTestRunner.class)
public class PFP3NControllerTest {
    private PFGameActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        idle();
        NativeGame.reset();
    }

    @After
    public void dismiss() {
        PFP3NController.dismissWebView();
        idle();
        // The back stack still holds the singleton fragment; pop it so the next test's activity can take it.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    private static void idle() {
        // Advances the paused looper clock by one second, so delayed tasks run as well as those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("P3NFragment");
    }

    private WebView present() {
        PFP3NController.presentWebView();
        idle();
        View view = fragment().getView();
        // This relies on the WebView being the last child at each level of the fragment's layout.
        while (!(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return (WebView) view;
    }

    private void assertDismissed(WebView view) {
        // Dismissing loads about:blank and tells the game once. It also leaves only the game's own
        // view in the content frame and detaches the fragment.
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertEquals(Arrays.asList("onP3NFragmentDismissed"), NativeGame.names());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertFalse(fragment().isAdded());
    }

    @Test
    public void presentShowsTheFragmentAndLoadsTheHtmlSentBeforeOrAfter() {
        // HTML sent before the fragment exists is kept and loaded once the view appears.
        PFP3NController.loadHTMLAndBaseURL("<p>early</p>", "http://127.0.0.1/early/");
        WebView view = present();
        assertTrue(fragment().isVisible());
        LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("<p>early</p>", load.data);
        assertEquals("http://127.0.0.1/early/", load.baseUrl);

        PFP3NController.presentWebView();
        idle();
        // A second present does not add another back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Once shown, new HTML loads into the same WebView.
        PFP3NController.loadHTMLAndBaseURL("<p>late</p>", "http://127.0.0.1/late/");
        idle();
        load = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("<p>late</p>", load.data);
        assertEquals("http://127.0.0.1/late/", load.baseUrl);
    }

    @Test
    public void dismissBlanksThePageTellsTheGameAndRemovesTheFragment() {
        WebView view = present();
        PFP3NController.dismissWebView();
        idle();
        assertDismissed(view);
    }

    @Test
    public void closeLinkDismisses() {
        WebView view = present();
        // The /close path is intercepted (true is returned) and leads to dismissal.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/close"));
        idle();
        assertDismissed(view);
    }

    /**
     * The click starts an AsyncTask. Routing it to a private executor and waiting for that
     * executor to finish lets the network fetch complete on a real thread before idle() delivers
     * the result on the main looper.
     */
    private static void clickInBackground(WebViewClient client, WebView view, String url) throws InterruptedException {
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        idle();
    }

    @Test
    public void clickLinkFetchesTheStoreUrlAndOpensTheMarket() throws Exception {
        final String[] asked = new String[1];
        // Port 0 lets the system pick a free port; the handler answers every path with a store web
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked[0] = exchange.getRequestURI().toString();
            byte[] body = "https://play.google.com/store/apps/details?id=com.example.game".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WebView view = present();
            WebViewClient client = shadowOf(view).getWebViewClient();
            // An ordinary link is not intercepted and loads in the WebView itself.
            assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/page"));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad/click?app=7";
            clickInBackground(client, view, url);
            assertEquals("/ad/click?app=7", asked[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.example.game", intent.getDataString());
            // Exactly one activity was started, and the fragment stays in place.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNotNull(fragment());

            // A click whose fetch fails opens nothing.
            server.stop(0);
            clickInBackground(client, view, url);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceGettersReadTheScreenAndLocale() {
        // These values follow the runner's default device configuration: portrait, 320 by 470,
        // English.
        assertEquals("portrait", PFP3NController.getDeviceOrientation());
        assertEquals("15", PFP3NController.getDeviceOSVersion());
        assertEquals("phone", PFP3NController.getDeviceModel());
        assertEquals(320, PFP3NController.getDeviceWidth());
        assertEquals(470, PFP3NController.getDeviceHeight());
        assertEquals("en", PFP3NController.getLanguageCode());

        // New qualifiers apply to activities built afterwards, hence the fresh activity.
        RuntimeEnvironment.setQualifiers("fr-w784dp-h624dp-land-mdpi");
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        assertEquals("landscape", PFP3NController.getDeviceOrientation());
        // A 784 by 624 landscape screen is reported as a tablet, whereas 320 by 470 was a phone.
        assertEquals("tablet", PFP3NController.getDeviceModel());
        assertEquals(784, PFP3NController.getDeviceWidth());
        assertEquals(624, PFP3NController.getDeviceHeight());
        assertEquals("fr", PFP3NController.getLanguageCode());
    }

    @Test
    public void withNoContextOrDisplayTheGettersFallBack() {
        PFP3NController controller = PFP3NController.getInstance();
        // Without a context or display, orientation is empty, width and height are -1, and the
        // model still reports phone.
        controller.setContext(null);
        controller.setDisplay(null);
        assertEquals("", PFP3NController.getDeviceOrientation());
        assertEquals("phone", PFP3NController.getDeviceModel());
        assertEquals(-1, PFP3NController.getDeviceWidth());
        assertEquals(-1, PFP3NController.getDeviceHeight());
    }
}
