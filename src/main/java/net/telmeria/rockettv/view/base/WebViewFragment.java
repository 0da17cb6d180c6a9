/*
 * Shows web content in a WebView inside a fragment, using the start URL and keyword list stored in
 * its arguments. initViews enables JavaScript and zoom gestures without on-screen controls,
 * handles every link in shouldOverrideUrlLoading, and replaces JavaScript alert and confirm
 * prompts with app dialogs. A link whose text contains an allowed keyword, ignoring case, stays in
 * the WebView and other links go to UiUtils.openUrl. With no keyword list, every link stays.
 * openUrl wraps PDF addresses in the configured document viewer format before loading, and back
 * presses walk the WebView history first.
 */
package net.telmeria.rockettv.view.base;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.view.UiUtils;

public class WebViewFragment extends BaseFragment {
    
    private WebView webView;
    private String pdfUrlFormat;
    private ArrayList<String> allowedKeywords;
    
    /**
     * The keys here must match those read in initViews; a null keyword list lets every link load
     * in place.
     */
    public static WebViewFragment newInstance(String title, String urlToOpen, ArrayList<String> allowedKeywords) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL_TO_OPEN", urlToOpen);
        bundle.putString("SCREEN_TITLE", title);
        bundle.putSerializable("ALLOWED_KEY_WORDS", allowedKeywords);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }
    
    @Override
    protected void initViews() {
        
        String urlToOpen = getArguments().getString("URL_TO_OPEN");
        // Format string used to wrap PDF links, read once per initViews.
        pdfUrlFormat = ConfigManager.getInstance().getDocumentViewerUrl();
        allowedKeywords = (ArrayList<String>) getArguments().getSerializable("ALLOWED_KEY_WORDS");
        webView = (WebView) findView(R.id.content_WebView);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // 0x00000000 is fully transparent ARGB, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0x00000000);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: with keywords ["Help"], a URL containing "/help/" matches after
                // lowercasing and loads here; one without it is handed to UiUtils.openUrl.
                if (allowedKeywords != null) {
                    for (String keyword: allowedKeywords) {
                        if(url.toLowerCase().contains(keyword.toLowerCase())) {
                            openUrl(url);
                            return true;
                        }
                    }
                    UiUtils.openUrl(getActivity(), url);
                } else {
                    openUrl(url);
                }
                // Every branch returns true, so the WebView never loads a link by itself; loading
                // happens only through openUrl.
                return true;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(translateRes(R.string.help_web_js_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The page's script stays blocked until the JsResult is confirmed
                                // or cancelled, and the dialog is not cancelable, so the button is
                                // the only way out.
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
            
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(translateRes(R.string.help_web_js_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(translateRes(R.string.help_web_js_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling makes the page's confirm() call return false.
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
        });
        // Without an active, connected network no page loads, and an error with code
        // NETWORK_ERROR_CODE is shown instead.
        if (isNetworkAvailable()) {
            openUrl(urlToOpen);
        } else {
            ApiError error = new ApiError();
            error.setCode("NETWORK_ERROR_CODE");
            UiUtils.showError(error, getContext());
        }
    }
    
    private void openUrl(String urlToOpen) {
        Logger.logDebug("RocketTV_Log", "Opening URL: " + urlToOpen);
        // Only URLs ending in lowercase ".pdf" that do not contain the raw format string are
        // wrapped. The URL is substituted into pdfUrlFormat through String.format, with
        // Locale.ENGLISH keeping the result independent of the device locale.
        String url = urlToOpen.endsWith(".pdf") && !urlToOpen.contains(pdfUrlFormat)
                ? String.format(Locale.ENGLISH, pdfUrlFormat, urlToOpen) : urlToOpen;
        webView.loadUrl(url);
    }
    
    @Override
    public boolean onBackPressed() {
        // History is used up first; only when there is none does the press fall through to
        // BaseFragment.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    
}
