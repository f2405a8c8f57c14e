/*
 * Shows one WebView inside a full-screen LinearLayout laid over the activity, placed by margins
 * and sized in pixels, and lets native callers load URLs, toggle visibility and tear it down. The
 * static entry points create a shared instance on demand and forward to its instance methods. Each
 * view change is posted to the UI thread through the activity stored by setActivity, which has to
 * be set before any display call. The layout and web view are created lazily on the first display
 * call and reused afterwards, so later display calls only move and resize the existing view.
 */
package org.cocos2dx.TerransForce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class TFWebView {
	/**
	 * Static and shared by every instance; TerransForce.onCreate stores the game activity here.
	 */
	private static Activity m_activity;
	private static TFWebView m_instance;
	private WebView m_webView;
	private LinearLayout m_webLayout;
	public static void setActivity(Activity activity) {
		m_activity = activity;
	}
	public static Object getTFWebView() {
		// Lazily creates the shared instance; it is returned as a plain Object for callers to
		// cast.
		if (m_instance == null)
		{
			m_instance = new TFWebView();
		}
		return m_instance;
	}
	public void _displayWebView(final int x, final int y, final int w, final int h) {
		if( m_activity == null ) {
			Log.e("TFWebView", "showWebView m_activity is null.");
		}
		else Log.e("TFWebView", "showWebView m_activity is ok.");

		m_activity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				// Built only on the first call; later calls reuse the same container, so repeated
				// display calls do not stack layouts.
				if (m_webLayout == null) {
					m_webLayout = new LinearLayout(m_activity);
					m_activity.addContentView(m_webLayout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (m_webView == null) {
					m_webView = new WebView(m_activity);
					m_webLayout.addView(m_webView);
					m_webView.getSettings().setJavaScriptEnabled(true);
				}
				// The cast holds because the view was added to a LinearLayout, which gives its
				// child LinearLayout.LayoutParams. Example: x=100, y=50, w=640, h=480 places a
				// 640x480 view 100 px from the left and 50 px from the top.
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
				layoutParam.leftMargin = x;
				layoutParam.topMargin = y;
				layoutParam.width = w;
				layoutParam.height = h;
				m_webView.setLayoutParams(layoutParam);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				
				WebSettings webSettings = m_webView.getSettings();  
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 设置 缓存模式           
				webSettings.setAppCacheEnabled(false); // 关闭应用缓存
				// Returning false keeps every link navigation inside this WebView instead of
				// handing it to another app.
				m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
				});
			}
		});
	}
	public static void displayWebView(final int x, final int y, final int w, final int h) {
		if (m_instance == null)
		{
			m_instance = new TFWebView();
		}
		m_instance._displayWebView(x, y, w, h);
	}
	public void update_URL(final String url) {
		Log.e("TFWebView", "updateURL:" + url);
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A URL sent before the first display call is dropped, not queued.
				if (m_webView == null) {
					System.out.println("m_webView is nul");
					return;
				}
				m_webView.loadUrl(url);
			}
		});
	}
	public static void updateURL(final String url) {
		if (m_instance == null)
		{
			m_instance= new TFWebView();
		}
		m_instance.update_URL(url);
	}
	public void _removeWebView() {
		if (m_webLayout == null || m_webView == null) {
			return;
		}
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Detaches the web view from its layout, then the layout from the activity's
				// content parent, before destroying the WebView.
				m_webLayout.removeView(m_webView);
				((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
				m_webView.destroy();
				m_webView = null;
			}
		});
	}
	public static void removeWebView() {
		if (m_instance == null) {
			return;
		}
		m_instance._removeWebView();
		// With the instance cleared, the next static call starts a fresh object whose layout and
		// web view are null, so display builds them again.
		m_instance = null;
	}
	public void showWebview(final boolean bShow) {
		if (m_webLayout == null || m_webView == null) {
			return;
		}
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bShow == true) {
					m_webView.setVisibility(View.VISIBLE);
				}
				else {
					m_webView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	public static void display(boolean bShow) {
		if (m_instance == null)
		{
			m_instance = new TFWebView();
		}
		// On a freshly created instance nothing has been displayed yet, so showWebview returns at
		// once.
		m_instance.showWebview(bShow);
	}
	public void destroyWebview() {
		if (m_webView != null) {
			m_webView.destroy();
		}
	}
	public static void onDestroy() {
		if (m_instance == null) {
			return;
		}
		// Destroys the WebView without detaching it or clearing the instance; removeWebView is the
		// call that takes it off the screen.
		m_instance.destroyWebview();
	}
}
