/*
 * WebView that shows subtitle cues through a fixed HTML page with JavaScript helpers. Each Java
 * method builds a javascript: URL that calls one helper, with string arguments escaped by
 * toJsString. The custom style and the UI-on-top flag are also kept in fields, and
 * SubtitleWebViewClient reapplies them once the page has loaded. The view ignores scrolling and
 * touch input.
 */
package com.drataza;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.drataza.lvmediaplayer.subtitle.DebugLog.SubtitleCue;

public final class SubtitleWebView extends WebView {
   /**
    * Read by SubtitleWebViewClient after page load, along with customStyle, so these values
    * survive calls made before the page was ready.
    */
   boolean  uiOnTop     = false;
   String   customStyle = null;

   public SubtitleWebView(Context context) {
      super(context);

      // Needed because every subtitle operation runs as a javascript: URL against the helpers
      // defined in the loaded page.
      getSettings().setJavaScriptEnabled(true);

      this.setWebViewClient(new SubtitleWebViewClient(this));

      // Each cue becomes a div with id 'sub-<id>' inside #subtitles; calling newSubtitle again for
      // an existing id replaces its style and content in place. The markup is passed as it is, not
      // as a data URL, so its '#' and '%' characters stay part of the page.
      this.loadDataWithBaseURL(null,
	//  HTML CODE start
	  "<html><head>"
   	+   "<style>"
   	+      "html { margin: 0px; padding: 0px; } body { margin: 0px; padding: 0px; width:100%; height:100%; color: white;}"
   	+      " #subtitles { position:absolute; top:0px; left:0px; width:100%; bottom:0%; transition: margin-bottom 0.5s;}"
   	+      " .subdiv { display: flex; position: absolute; bottom: 0px; width: 100%; font-size: 5vh; text-align: center; justify-content: center; color: white; line-height:100%; font-family: sans-serif; }"
   	+      " .textshadow { text-shadow: -1px -1px 0 #000, 1px -1px 0 #000, -1px 1px 0 #000, 1px 1px 0 #000; }"
   	+      " .text-sub { background-color:rgba(0,0,0,0.5); }"
   	+      " .ui-ontop { margin-bottom: 50px; } "
   	+   "</style>"
   	+   "<style id=\"injectedStyle\"></style> <script>"
   	+   " function setUIOnTop(onTop) { var subDiv = document.getElementById('subtitles'); if (onTop) { subDiv.className += ' ui-ontop'; } else { var classes = subDiv.className; classes = classes.replace(/ui-ontop/g, '').trim(); subDiv.className = classes;  } }"
   	+   " function injectCustomStyle(style) {"
   	+   "   var injectedStyle = document.getElementById('injectedStyle');injectedStyle.innerHTML = style;"
   	+   "}"
   	+   "function newSubtitle(subId, subtitleContent, subStyle, classes) {"
	+   "   var existingDiv = document.getElementById('sub-' + subId);"
	+   "   var subDiv;"
	+   "   if (!existingDiv) {"
	+   "      subDiv = document.createElement('div');"
	+   "      subDiv.id = 'sub-' + subId;"
	+   "      subDiv.className = 'subdiv';"
	+   "      if(classes) { subDiv.className += ' ' + classes; }"
    +   "   }"
    +   "   else {"
    +   "      subDiv = existingDiv;"
	+   "    }"
	+   "     subDiv.style.cssText = subStyle;"
	+   "    subDiv.innerHTML = subtitleContent;"
	+   "    if (null == existingDiv) { document.getElementById('subtitles').appendChild(subDiv); }}"
	+   " function removeSubtitle(subId) {"
	+   "    var subDiv = document.getElementById('sub-' + subId);"
	+   "    if (subDiv) { subDiv.parentNode.removeChild(subDiv); }"
    +   " }"
	+   " function clearAllSubtitles() {"
	+   "    document.getElementById('subtitles').innerHTML = '';"
	+   "} "
   	+   "</script></head><body><div id=\"subtitles\"></div></body></html>"
	//  HTML CODE end
	, "text/html", "utf-8", null);
   }

   /****************************************************************************
    * begin section: overrides that keep this webview from scrolling or consuming touch events
    ***************************************************************************/
   @Override
   public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
      // Together with the next three overrides, this turns off over-scroll, scroll computation and
      // scrollTo, and returns false for touches so they are not consumed.
      return false;
   }

   @Override
   public final void computeScroll() {
   }

   @Override
   public final void scrollTo(int x, int y) {
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      return false;
   }

   public final void clearSubtitles() {
      loadUrl("javascript:clearAllSubtitles()");
   }

   public final void removeSubtitle(int subtitleId) {
      // The id is inserted unquoted, and the page builds 'sub-' + id, which matches the quoted id
      // that addSubtitle passes for the same number.
      loadUrl("javascript:removeSubtitle(" + subtitleId + ")");
   }

   public final void addSubtitle(int subtitleId, SubtitleCue subtitleCue) {
      // The cue HTML is escaped to fit inside a single-quoted JavaScript literal; the page then
      // assigns it to innerHTML, where it is parsed as markup.
      String contents = toJsString(subtitleCue.html);
      loadUrl("javascript:newSubtitle('" + subtitleId + "', '" + contents + "', '" + toJsString(String.valueOf(subtitleCue.style)) + "', '"
            + toJsString(String.valueOf(subtitleCue.cssClass)) + "')");
   }

   public final void setCustomStyle(String style) {
      customStyle = style;

      // A null style is sent as an empty string, which empties the injected style element.
      loadUrl("javascript:injectCustomStyle('" + toJsString(style == null ? "" : style) + "')");
   }

   private static String toJsString(String value) {
      StringBuilder sb = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c == '\\') {
            sb.append("\\\\");
         } else if (c == '\'') {
            sb.append("\\'");
         } else if (c == '"') {
            sb.append("\\\"");
         } else if (c == '\n') {
            sb.append("\\n");
         } else if (c == '\r') {
            sb.append("\\r");
         } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int k = hex.length(); k < 4; k++) {
               sb.append('0');
            }
            sb.append(hex);
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   public final void setUiOnTop(boolean uiOnTop) {
      // Stored before the call, so if the page is still loading the client's page-finished handler
      // applies the same value.
      this.uiOnTop = uiOnTop;

      if (uiOnTop) {
         loadUrl("javascript:setUIOnTop(true)");

      } else loadUrl("javascript:setUIOnTop(false)");
   }
}
