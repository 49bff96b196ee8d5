/*
 * Robolectric tests that launch WebViewActivity through its launch intent and then call the
 * installed WebViewClient callbacks directly with fake Page views. They check the loading
 * overlay's visibility, the latest toast, whether the activity finishes and which URL was loaded.
 * Network state is set before start() when the activity's own startup must see it.
 */
package ir.quarinix;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String PORTAL = "https://webportal.example";
    WebViewActivity a;

    /**
     * Its progress and title are fixed by the test, so callbacks that read them see chosen values.
     * It needs a, so build it only after start().
     */
    class Page extends WebView {
        int progress;
        String title;
        Page(int progress, String title) { super(a); this.progress = progress; this.title = title; }
        @Override public int getProgress() { return progress; }
        @Override public String getTitle() { return title; }
    }

    void start() {
        // The assert fails early if the package declares no launcher activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.quarinix");
        assertNotNull(launcher);
        a = Robolectric.buildActivity(WebViewActivity.class, launcher).setup().get();
    }

    /**
     * Passing null makes the shadow report no active network.
     */
    void setNetwork(NetworkInfo ni) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
    }

    WebViewClient client() { return shadowOf(a.webView).getWebViewClient(); }

    /**
     * Only the latest toast is checked, so call this right after the step that should close the
     * activity.
     */
    void assertClosed(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test public void opensPortal() {
        start();
        assertTrue(a.webView.getSettings().getJavaScriptEnabled());
        assertEquals(PORTAL, shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(VISIBLE, a.loadingDialog.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test public void refusesToStartOffline() {
        // Covers no active network and a network that exists but is DISCONNECTED.
        for (NetworkInfo ni : new NetworkInfo[] {null, ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.DISCONNECTED)}) {
            setNetwork(ni);
            start();
            assertClosed("لطفا دستگاه خود را به اینترنت متصل کنید.");
            assertNull(shadowOf(a.webView).getLastLoadedUrl());
        }
    }

    @Test public void overlayFollowsLoading() {
        start();
        // Progress 24 keeps the overlay and 25 hides it, so the cutoff lies between them.
        client().onLoadResource(new Page(24, ""), PORTAL);
        assertEquals(VISIBLE, a.loadingDialog.getVisibility());
        client().onLoadResource(new Page(25, ""), PORTAL);
        assertEquals(GONE, a.loadingDialog.getVisibility());
        client().onPageStarted(new Page(0, ""), PORTAL, null);
        assertEquals(VISIBLE, a.loadingDialog.getVisibility());
        client().onPageFinished(new Page(100, ""), PORTAL);
        assertEquals(GONE, a.loadingDialog.getVisibility());
    }

    @Test public void closesOnBrokenPageStart() {
        String broken = "خطایی رخ داد! لطفا دوباره امتحان کنید.";
        start();
        // A null title does not close the activity. The title "Webpage not available" does, and
        // destroys a.webView.
        client().onPageStarted(new Page(0, null), PORTAL, null);
        assertFalse(a.isFinishing());
        client().onPageStarted(new Page(0, "Webpage not available"), PORTAL, null);
        assertClosed(broken);
        assertTrue(shadowOf(a.webView).wasDestroyCalled());

        start();
        // Losing the network after startup closes the activity on the next page start and destroys
        // the view passed in.
        setNetwork(null);
        Page page = new Page(0, "");
        client().onPageStarted(page, PORTAL, null);
        assertClosed(broken);
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test public void recoversFromLoadError() {
        start();
        Page page = new Page(0, "");
        // An error for another URL reloads the portal into the failing view. An error for the
        // portal URL with a trailing slash loads nothing.
        client().onReceivedError(page, -2, "", "https://other.example");
        assertEquals(GONE, a.loadingDialog.getVisibility());
        assertEquals("خطایی رخ داد!", ShadowToast.getTextOfLatestToast());
        assertEquals(PORTAL, shadowOf(page).getLastLoadedUrl());
        page = new Page(0, "");
        client().onReceivedError(page, -2, "", PORTAL + "/");
        assertNull(shadowOf(page).getLastLoadedUrl());
    }
}
