/*
 * Opens the web-view activity with a url extra under Robolectric and checks that the page loads
 * it, that links open in the same view, and that the four toolbar buttons go back, go forward,
 * reload and close. History entries are pushed through the shadow by hand so back and forward have
 * entries to move between.
 */
package com.zaltevel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HTWebViewActivityTest {

	HTWebViewActivity activity;

	@Test
	public void showsUrlAndButtonsActOnPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HTWebViewActivity.class)
				.putExtra("url", "http://api.example/guide");
		activity = Robolectric.buildActivity(HTWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) view("webView");
		ShadowWebView page = shadowOf(web);
		assertEquals("http://api.example/guide", page.getLastLoadedUrl());
		page.pushEntryToHistory("http://api.example/guide"); // the page loads
		// a link in the page opens in the same view
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.example/guide/2"));
		assertEquals("http://api.example/guide/2", page.getLastLoadedUrl());
		page.pushEntryToHistory("http://api.example/guide/2");

		click("btn_webview_back");
		assertEquals(1, page.getGoBackInvocations());
		// The shadow's history index moved back one entry, to the first page.
		assertEquals("http://api.example/guide", web.getOriginalUrl());
		click("btn_webview_forward");
		assertEquals(1, page.getGoForwardInvocations());
		assertEquals("http://api.example/guide/2", web.getOriginalUrl());
		click("btn_webview_refresh");
		assertEquals(1, page.getReloadInvocations());
		click("btn_webview_close");
		assertTrue(activity.isFinishing());
	}

	View view(String name) {
		// Views are found by resource name, so the test needs no generated R class; a missing id
		// fails with the name as the message.
		View v = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
		assertNotNull(name, v);
		return v;
	}

	void click(String name) {
		ImageButton button = (ImageButton) view(name);
		// Each button must carry an icon, and performClick returns true only when a click listener
		// ran.
		assertNotNull(name + " image", button.getDrawable());
		assertTrue(button.performClick());
	}
}
