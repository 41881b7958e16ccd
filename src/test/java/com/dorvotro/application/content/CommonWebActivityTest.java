/*
 * Opens CommonWebActivity with and without its title and URL extras. It checks the toolbar title,
 * the page loaded in the WebView and how the WebViewClient treats links. It also checks that a
 * page finishing after the screen is gone leaves the screen destroyed.
 */
package com.dorvotro.application.content;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvotro.application.R;
import com.dorvotro.application.TestBackend;
import com.dorvotro.application.ui.CommonWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommonWebActivity: a page by URL. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset("/issue6-data.json");
    }

    @Test
    public void loadsTheStandInsPageUnderTheGivenTitle() {
        String url = TestBackend.base() + "goods/detail/1";
        // key_id carries a string resource used as the toolbar title, and key_url is the page to
        // load.
        CommonWebActivity a = Screens.open(CommonWebActivity.class, "key_id", R.string.title_gamecenter, "key_url", url);
        assertEquals(a.getString(R.string.title_gamecenter), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = a.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Links to other schemes are dropped; http ones load in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // An http link is loaded by the client into the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestBackend.base() + "goods/detail/2");
        assertEquals(TestBackend.base() + "goods/detail/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutUrlOrTitleShowsNothing() {
        CommonWebActivity a = Screens.open(CommonWebActivity.class);
        // With no extras, both the WebView and the toolbar are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void closingTheScreenEndsOnlyItEvenIfThePageFinishesLater() {
        String url = TestBackend.base() + "goods/detail/1";
        // Built with only key_url; setup() runs it to resumed, so the client is already set on the
        // WebView.
        ActivityController<CommonWebActivity> c = Robolectric.buildActivity(CommonWebActivity.class,
                new Intent().putExtra("key_url", url)).setup();
        WebView web = c.get().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page starts loading, the screen is paused, stopped and destroyed, and only then does
        // the finish callback arrive, as it would for a slow page.
        client.onPageStarted(web, url, null);
        c.pause().stop().destroy();
        client.onPageFinished(web, url);
        // The late callback leaves the screen destroyed and throws nothing.
        assertTrue(c.get().isDestroyed());
    }
}
