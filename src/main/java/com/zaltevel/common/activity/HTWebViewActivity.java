/*
 * Shows a web page in an in-app browser screen with back, forward, refresh and close buttons.
 * onCreate inflates the layout, finds the web view and four image buttons by resource name, gives
 * each button an image decoded from the app's assets, and sends all four clicks through one shared
 * listener. The page address comes from the launching intent's "url" extra. Links keep loading
 * inside the same web view until close stops loading and finishes the activity.
 */
package com.zaltevel.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zaltevel.common.HTResourcesHelper;

import java.io.IOException;
import java.io.InputStream;

public class HTWebViewActivity extends Activity {
    private WebView mWebView;
    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private ImageButton mRefreshButton;
    private ImageButton mCloseButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name and type through HTResourcesHelper, so these
        // names must match the resource files shipped with the app.
        setContentView(HTResourcesHelper.getResourcesId(this, "ht_guide_webview_activity", HTResourcesHelper.HTResType.Layout));
        mWebView = (WebView) findViewById(HTResourcesHelper.getResourcesId(this, "webView", HTResourcesHelper.HTResType.Id));
        mBackButton = (ImageButton) findViewById(HTResourcesHelper.getResourcesId(this, "btn_webview_back", HTResourcesHelper.HTResType.Id));
        mForwardButton = (ImageButton) findViewById(HTResourcesHelper.getResourcesId(this, "btn_webview_forward", HTResourcesHelper.HTResType.Id));
        mRefreshButton = (ImageButton) findViewById(HTResourcesHelper.getResourcesId(this, "btn_webview_refresh", HTResourcesHelper.HTResType.Id));
        mCloseButton = (ImageButton) findViewById(HTResourcesHelper.getResourcesId(this, "btn_webview_close", HTResourcesHelper.HTResType.Id));

        // Icons are read from the assets folder; when an asset is missing, getBitmapFromAssets
        // returns null and the button is handed that null bitmap.
        mBackButton.setImageBitmap(getBitmapFromAssets("HTGameProxy/Images/btn_webview_back.png"));
        mForwardButton.setImageBitmap(getBitmapFromAssets("HTGameProxy/Images/btn_webview_forward.png"));
        mRefreshButton.setImageBitmap(getBitmapFromAssets("HTGameProxy/Images/btn_webview_refresh.png"));
        mCloseButton.setImageBitmap(getBitmapFromAssets("HTGameProxy/Images/btn_webview_close.png"));

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves all four buttons, so it tells them apart by comparing the
                // clicked view's identity with each stored field; a view that matches none is
                // ignored.
                if (mBackButton == v) {
                    mWebView.goBack();
                } else if (mForwardButton == v) {
                    mWebView.goForward();
                } else if (mRefreshButton == v) {
                    mWebView.reload();
                } else if (mCloseButton == v) {
                    close();
                }
            }
        };

        mBackButton.setOnClickListener(listener);
        mForwardButton.setOnClickListener(listener);
        mRefreshButton.setOnClickListener(listener);
        mCloseButton.setOnClickListener(listener);

        mWebView.getSettings().setJavaScriptEnabled(true); // 支持JavaScript
        mWebView.setWebViewClient(new WebViewClient() {// 确保WebView内跳转不会由系统浏览器接管
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the web view that this client has handled the navigation,
                // having already loaded the new address into the same view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            }
        });
        // The launching intent must carry extras holding a "url" string, because getExtras()
        // returns null when the intent has no extras at all.
        mWebView.loadUrl(this.getIntent().getExtras().getString("url"));
    }

    /**
     * 关闭
     */
    private void close() {
    	// Loading is stopped before finish so that a page still loading is halted while the
    	// activity is torn down.
    	mWebView.stopLoading();
    	this.finish();
    }


    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public Bitmap getBitmapFromAssets(String path) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        // The stream is closed only when open succeeded; decodeStream itself returns null for data
        // it cannot decode.
        if (inputStream != null) {
            bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
