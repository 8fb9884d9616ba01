package com.quavator.advwikiwhere.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavator.advwikiwhere.R;

/**
 * Web View Client for Open Page Screen
 */
public class WikiWebViewClient extends WebViewClient
{
    final OpenWikiPage page;

    public WikiWebViewClient(OpenWikiPage page)
    {
        this.page = page;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Cleared after the first page loads, so the toast in onPageStarted shows only for that
        // load.
        page.pageTitleRes = -1;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        // Any value not above zero, including -1 set after a load finishes, means no toast.
        if (page.pageTitleRes > 0)
            Toast.makeText(page, page.pageTitleRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Older callback, used on devices below API 23; newer ones call the overload below.
        Toast.makeText(page, R.string.page_load_error, Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {//API level 23 needed
        Log.e("OpenWikiPage", "Error: " + error.getDescription() + " code: " + error.getErrorCode());
        // Only the page itself, not a failed image or script, gets the toast; super is not called,
        // since it would pass the same error to the older callback for a second toast.
        if (!request.isForMainFrame()) return;
        Toast.makeText(page, R.string.page_load_error, Toast.LENGTH_LONG).show();
    }
}
