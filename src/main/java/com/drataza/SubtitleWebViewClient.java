/*
 * After the subtitle page finishes loading, reapplies the view's stored custom style and UI-on-top
 * flag, so settings made before the page existed take effect.
 */
package com.drataza;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SubtitleWebViewClient extends WebViewClient {
   final SubtitleWebView   webView;

   SubtitleWebViewClient(SubtitleWebView subtitleWebView) {
      super();
      this.webView = subtitleWebView;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      webView.setCustomStyle(webView.customStyle);
      webView.setUiOnTop(webView.uiOnTop);
   }
}
