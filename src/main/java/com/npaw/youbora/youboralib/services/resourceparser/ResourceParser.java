/*
 * Works out, for the view's current resource, the real media URL and the CDN node that serves it:
 * host, cache-status type and CDN code. start() registers a preloader under a fixed key and
 * schedules a timeout on the main looper. It then either follows HLS playlists through
 * parseRealResourceAsync or goes straight to CDN parsing. parseCDNAsync takes CDN names from a
 * per-instance queue and sends a HEAD request with that CDN's request headers, reusing a stored
 * response when the headers are equal. parseCDNHeaders matches the response headers against the
 * CDN's regex rules and calls back into parseCDNAsync until host and type are both set or the
 * queue is empty. finish() cancels the timeout and removes the preloader; results are read through
 * the getters and reset by clear().
 */
package com.npaw.youbora.youboralib.services.resourceparser;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.npaw.youbora.youboralib.com.Request;
import com.npaw.youbora.youboralib.managers.ViewManager;
import com.npaw.youbora.youboralib.services.resourceparser.cdn.CDN;
import com.npaw.youbora.youboralib.services.resourceparser.cdn.CDNHeader;
import com.npaw.youbora.youboralib.utils.YBLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ResourceParser {

    /**
     * Public CDN names, used both as entries of cdnsEnabled and as keys of cdnsAvailable.
     */
    public static final String CDN_AKAMAI = "Akamai";
    public static final String CDN_LEVEL3 = "Level3";
    public static final String CDN_FASTLY = "Fastly";
    public static final String CDN_HIGHWINDS = "Highwinds";
    public static final String CDN_CUSTOM = "cdn_custom";

    /**
     * Key under which start() adds and finish() removes the preloader on
     * viewManager.communication; both must use the same value.
     */
    private static final String PARSER_PRELOADER_KEY = "services.ResourceParser";

    /**
     * Multiplied by 1000 in scheduleTimeout to get milliseconds.
     */
    private static final long PARSE_DEFAULT_TIMEOUT = 3; // in seconds
    /**
     * Group 1 is a whitespace-free token ending in one of the extensions, plus any query string or
     * a trailing newline or CR; group 2 is the extension. For "chunk.m3u8\n", group 1 is
     * "chunk.m3u8\n" and group 2 is ".m3u8", which is why parseRealResourceAsync trims group 1.
     */
    private static final String REG_EXP_VIDEO_EXTENSION_PATTERN = "(\\S*?(\\.m3u8|\\.m3u|\\.ts|\\.mp4)(?:\\?\\S*|\\n|\\r|$))";

    /**
     * Default order in which CDNs are probed; each ResourceParser copies it into its own queue, so
     * consuming the queue leaves this list intact.
     */
    public static List<String> cdnsEnabled = new ArrayList<>(Arrays.asList(CDN_LEVEL3, CDN_AKAMAI, CDN_HIGHWINDS, CDN_FASTLY));
    /**
     * Built once, at class initialization, from the names in cdnsEnabled at that moment (declared
     * above, so already filled). Names added to cdnsEnabled later get no entry here, and
     * parseCDNAsync skips them.
     */
    public static Map<String, CDN> cdnsAvailable = new HashMap<String, CDN>() {{
        for (String cdn : cdnsEnabled) {
            List<CDNHeader> cdnHeaders = new ArrayList<>();
            CDN.CDNInfoListener listener = null;
            Map<String, String> reqHeaders = null;
            String code = null;

            switch (cdn) {
                case CDN_LEVEL3:
                    // Sends "X-WR-DIAG: host" and reads the X-WR-DIAG response header: for
                    // "Host:edge1 Type:TCP_HIT", group 1 gives host "edge1" and group 2 gives type
                    // "TCP_HIT", which parseCDNType turns into "1".
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-WR-DIAG", "Host:(.+)\\sType:(.+)"));
                    reqHeaders = new HashMap<>(1);
                    reqHeaders.put("X-WR-DIAG", "host");
                    code = "LEVEL3";
                    break;
                case CDN_AKAMAI:
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderTypeAndHost, "X-Cache", "(.+)\\sfrom\\s.+\\(.+\\/(.+)\\).+"));
                    reqHeaders = new HashMap<>(1);
                    reqHeaders.put("Pragma", "akamai-x-cache-on");
                    code = "AKAMAI";
                    break;
                case CDN_HIGHWINDS:
                    // No request headers are sent. For "1.2,34.host1.c", the regex gives host
                    // "host1" and type "c", which maps to "1".
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHostAndType, "X-HW", ".+,[0-9]+\\.(.+)\\.(.+)"));
                    code = "HIGHNEGR";
                    break;
                case CDN_FASTLY:
                    // Two independent rules, each taking the last comma- or space-free token. If
                    // the host rule succeeds and the type rule fails, nodeHost stays set while
                    // probing moves to the next CDN.
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderHost, "X-Served-By", "([^,\\s]+)$"));
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderType, "X-Cache", "([^,\\s]+)$"));
                    code = "FASTLY";
                    break;
                // Placeholder rule with no name or pattern; since code stays null, parseCDNHeaders
                // asks this listener for the code using the header named by the "parseCDNNameFrom"
                // option.
                case CDN_CUSTOM:
                    cdnHeaders.add(new CDNHeader(CDNHeader.HeaderType.kHeaderNone, "", ""));
                    listener = new CDN.CDNInfoListener() {
                        @Override
                        public String getCDNCode(Map<String, List<String>> headers, String cdnNameFrom) {
                            String response = null;
                            // Uses only the last value of that header and upper-cases it with a
                            // fixed locale; returns null if the header is absent or has no values.
                            List<String> values = headers.get(cdnNameFrom);
                            if (values != null && values.size() != 0) {
                                String cdnName = values.get(values.size() - 1);
                                YBLog.debug("Got cdn name: " + cdnName);
                                response = cdnName.toUpperCase(Locale.US);
                            }
                            return response;
                        }
                    };
                    break;
                default:
                    // A null rule list means no map entry is made, so parseCDNAsync finds null for
                    // this name and moves on.
                    cdnHeaders = null;
                    YBLog.debug("CDN name unknown: " + cdn);
                    break;
            }

            if (cdnHeaders != null) {
                CDN cdnObj = new CDN(code, cdnHeaders, reqHeaders);
                if (listener != null) {
                    cdnObj.setCdnInfoListener(listener);
                }
                put(cdn, cdnObj);
            }

        }
    }};

    private ViewManager viewManager;

    /**
     * Starts as the view's resource and may be replaced by playlist parsing; it is also the URL
     * every CDN HEAD request is sent to.
     */
    private String realResource = "";
    /**
     * parseCDNAsync keeps probing while nodeHost or nodeType is still empty.
     */
    private String nodeHost = "";
    private String nodeType = "";
    /**
     * Null on a fresh instance and "" after clear(); the first CDN whose rules all pass sets it,
     * and later CDNs do not overwrite it.
     */
    private String cdnCode;

    /**
     * Queue of CDN names still to probe, consumed from the front.
     */
    private List<String> cdns;

    private Pattern regexPattern;
    /**
     * Parallel lists: the response at index i was received for the request headers at index i.
     * CDNs with equal request-header maps, such as two built with no request headers, share one
     * HEAD response.
     */
    private List<Map<String, String>> processedCDNRequestHeaders;
    private List<Map<String, List<String>>> processedCDNRequestResponses;

    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread the
     * requests complete on.
     */
    private final Handler timeoutHandler;
    private final Runnable timeoutRunnable;


    public ResourceParser(ViewManager viewManager) {
        this.viewManager = viewManager;
        cdns = new ArrayList<>(cdnsEnabled);
        regexPattern = Pattern.compile(REG_EXP_VIDEO_EXTENSION_PATTERN, Pattern.CASE_INSENSITIVE);
        processedCDNRequestHeaders = new ArrayList<>();
        processedCDNRequestResponses = new ArrayList<>();

        this.timeoutHandler = new Handler(Looper.getMainLooper());
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                YBLog.debug("ParseHLS timeout");
                finish();
            }
        };

        regexPattern = Pattern.compile(REG_EXP_VIDEO_EXTENSION_PATTERN, Pattern.CASE_INSENSITIVE);
        processedCDNRequestHeaders = new ArrayList<>();
        processedCDNRequestResponses = new ArrayList<>();
    }

    /**
     * Called on timeout and at the end of parsing. Removing the callback stops a pending timeout
     * from firing later, and the hasPreloader check makes a second call only log. A timeout does
     * not cancel requests in flight, so they may still update the result fields afterwards.
     */
    private void finish() {
        YBLog.debug("Resource parser: finish");
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (viewManager.communication.hasPreloader(PARSER_PRELOADER_KEY)) {
            YBLog.debug("Resource parser: removing preloader");
            viewManager.communication.removePreloader(PARSER_PRELOADER_KEY);
        }
    }

    /**
     * Getters
     **/

    public String getRealResource() {
        return this.realResource;
    }

    public String getNodeHost() {
        return this.nodeHost;
    }

    public String getNodeType() {
        return this.nodeType;
    }

    public String getCDNCode() {
        // Null before any CDN matched on a fresh instance, "" after clear().
        return this.cdnCode;
    }

    /**
     * Start call.
     * Resets the previous parsing results and starts a new parsing call.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void start() {
        // Any exception here, such as a missing option, is only logged. If it happens after the
        // preloader and timeout are set up, the timeout still calls finish().
        try {
            // Clears only when a previous run left a resource or host; clear() also refills the
            // CDN queue.
            if (!this.realResource.isEmpty() || !this.nodeHost.isEmpty()) {
                this.clear();
            }

            // Added before any async work so that finish(), from the timeout or the parse chain,
            // has something to remove.
            viewManager.communication.addPreloader(PARSER_PRELOADER_KEY);

            this.scheduleTimeout();

            this.realResource = viewManager.infoManager.getResource();

            // The option is cast to Boolean; true follows playlists first, and CDN parsing starts
            // once the real resource is known.
            if ((Boolean) viewManager.infoManager.getOptions().get("parseHLS")) {
                this.parseRealResourceAsync(this.realResource, null);
            } else {
                this.parseCDNAsync();
            }
        } catch (Exception e) {
            YBLog.error(e);
        }
    }

    // PARSING METHODS

    /**
     * Parses the CMS source to find out whether it belongs to a known CDN.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void parseCDNAsync() {
        // With CDN parsing disabled, the chain ends at once and only releases the preloader.
        if ((Boolean) viewManager.infoManager.getOptions().get("parseCDNNodeHost")) {

            // Stops when the queue is empty or both host and type are known; a CDN that set only
            // one of them lets the next CDN try.
            if (cdns.size() > 0 && (this.nodeHost.isEmpty() || this.nodeType.isEmpty())) {
                String cdnName = cdns.get(0);
                cdns.remove(0);

                final CDN cdn = cdnsAvailable.get(cdnName);

                // No configuration for this name, so the next name is tried straight away.
                if (cdn == null) {
                    parseCDNAsync();
                } else {
                    final Map<String, String> requestHeaders = cdn.getRequestHeaders();
                    // Equal request headers give the same server response, so the stored one is
                    // reused instead of sending another request.
                    if (processedCDNRequestHeaders.contains(requestHeaders)) {
                        YBLog.debug("Resource parser: using previous request response");

                        int index = processedCDNRequestHeaders.indexOf(requestHeaders);

                        parseCDNHeaders(cdn, processedCDNRequestResponses.get(index));
                    } else {
                        YBLog.debug("Resource parser: new request");

                        final Map<String, String> requestHeaders2 = cdn.getRequestHeaders();

                        Map<String, Object> params = new HashMap<>(2);
                        // Only response headers are needed, so a HEAD request is used.
                        params.put("method", "HEAD");
                        params.put("requestHeaders", requestHeaders2);

                        Request request = new Request(realResource, null, null, params);
                        request.setSuccessListener(new Request.OnSuccessListener() {
                            @Override
                            public void onSuccess(String response, HttpURLConnection con) {
                                Map<String, List<String>> headers = con.getHeaderFields();
                                // Stored before the null check, so later CDNs with the same
                                // request headers reuse this response.
                                processedCDNRequestHeaders.add(requestHeaders2);
                                processedCDNRequestResponses.add(headers);

                                if (headers != null) {
                                    parseCDNHeaders(cdn, headers);
                                } else {
                                    parseCDNAsync();
                                }
                            }
                        }).setFailureListener(new Request.OnFailureListener() {
                            @Override
                            public void onFailure(HttpURLConnection con) {
                                // A failed request is not stored, so a later CDN with the same
                                // request headers will send its own request.
                                parseCDNAsync();
                            }
                        }).send();
                    }
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Using the headers found in a CDN's response, it obtains nodeHost, nodeType and cdnCode.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void parseCDNHeaders(final CDN cdn, Map<String, List<String>> headers) {
        final List<CDNHeader> cdnHeaders;
        if (cdn != null) {
            cdnHeaders = cdn.getHeaders();
        } else {
            cdnHeaders = null;
        }

        // A CDN without rules cannot match, so probing moves to the next one.
        if (cdnHeaders == null || cdnHeaders.size() == 0) {
            parseCDNAsync();
        } else {
            Pattern pattern = null;
            boolean patternSyntaxException = false;
            // Every rule of this CDN must pass. The first failure calls parseCDNAsync and returns,
            // keeping whatever host or type earlier rules already set.
            for (CDNHeader header : cdnHeaders) {
                if (header.getType() == CDNHeader.HeaderType.kHeaderNone) {
                    // Get custom cdn name and set it
                    String code = cdn.getCode();

                    // A configured code wins; only an empty code falls back to the listener, which
                    // reads the header named by the "parseCDNNameFrom" option, with "" when it is
                    // unset.
                    if (code == null || code.length() == 0) {
                        CDN.CDNInfoListener cdnInfoListener = cdn.getCdnInfoListener();
                        if (cdnInfoListener != null) {
                            String cdnNameFrom = (String) viewManager.infoManager.getOptions().get("parseCDNNameFrom");
                            if (cdnNameFrom == null) {
                                cdnNameFrom = "";
                            }

                            code = cdnInfoListener.getCDNCode(headers, cdnNameFrom);
                        }
                    }

                    // Set even when the listener returned null.
                    cdnCode = code;
                } else {

                    try {
                        pattern = Pattern.compile(header.getRegexPattern(), Pattern.CASE_INSENSITIVE);
                    } catch (PatternSyntaxException e) {
                        YBLog.debug("Resource parser: error compiling regex: " + header.getRegexPattern());
                        patternSyntaxException = true;
                    }

                    if (patternSyntaxException) {
                        parseCDNAsync();
                        return;
                    }

                    // When a header appears more than once, only its last value is matched.
                    List<String> values = headers.get(header.getName());
                    if (values != null && values.size() != 0) {
                        String val = values.get(values.size() - 1);

                        if (val != null && !"".equals(val)) {
                            Matcher matcher = pattern.matcher(val);
                            // The pattern must match the whole value, because of the second
                            // matches() check below; otherwise this CDN is abandoned.
                            if (!matcher.matches()) {
                                matcher.find();
                                if (!matcher.matches()) {
                                    parseCDNAsync();
                                    return;
                                }
                            }

                            String group1 = matcher.group(1);

                            // An empty capture counts as no match.
                            if (group1 == null || "".equals(group1)) {
                                parseCDNAsync();
                                return;
                            }

                            switch (header.getType()) {
                                case kHeaderHost:
                                    this.nodeHost = group1;
                                    YBLog.debug("Resource parser: Host found: " + nodeHost);
                                    break;
                                case kHeaderType:
                                    this.nodeType = parseCDNType(group1);
                                    YBLog.debug("Resource parser: Type found: " + nodeType);
                                    break;
                                case kHeaderHostAndType:
                                case kHeaderTypeAndHost:

                                    String group2 = matcher.group(2);

                                    if (group2 == null || "".equals(group2)) {
                                        parseCDNAsync();
                                        return;
                                    } else {
                                        // The rule type decides which group is the host: for
                                        // HostAndType it is group 1, for TypeAndHost it is group
                                        // 2.
                                        if (header.getType() == CDNHeader.HeaderType.kHeaderHostAndType) {
                                            this.nodeHost = group1;
                                            this.nodeType = parseCDNType(group2);
                                        } else {
                                            this.nodeHost = group2;
                                            this.nodeType = parseCDNType(group1);
                                        }
                                        YBLog.debug("Resource parser: Host found: " + nodeHost);
                                        YBLog.debug("Resource parser: Type found: " + nodeType);
                                    }

                                    break;
                                default:
                                    break;
                            }

                            // Keeps a code already found, including one set by a custom rule, and
                            // treats both null and "" as unset.
                            if (cdnCode == null || cdnCode.isEmpty()) {
                                this.cdnCode = cdn.getCode();
                            }
                        } else {
                            parseCDNAsync();
                            return;
                        }
                    } else {
                        parseCDNAsync();
                        return;
                    }
                }
            }

            // All rules passed. parseCDNAsync will finish if host and type are now both set,
            // otherwise it tries the next CDN.
            parseCDNAsync();
        }
    }

    /**
     * Parses nodeType, which is a string representing the CDN's cache status.
     */
    private String parseCDNType(String type) {
        // Unknown or null types yield "0". Matching is exact and case-sensitive, so "hit" also
        // gives "0". The null check is needed because switching on a null String throws.
        String s = "0";
        if (type != null) {
            switch (type) {
                case "HIT":
                case "c":
                case "TCP_HIT":
                    s = "1";
                    break;
                case "MISS":
                case "p":
                case "TCP_MISS":
                    s = "2";
                    break;
                case "TCP_MEM_HIT":
                    s = "3";
                    break;
                case "TCP_IMS_HIT":
                    s = "4";
                    break;

                default:
                    break;
            }
        }

        return s;
    }

    /**
     * Parses the CMS source to see if it's an m3u, and extract a new value for realResource if the m3u
     * has configured a redundant stream, or if it's a master m3u that contains references to the actual playlist.
     * In case in involves a new request, after that request finishes parseCDN will be called.
     */
    private void parseRealResourceAsync(String response, final String prevRealResource) {
        // On the first call, "response" is the resource URL itself and prevRealResource is null;
        // on later calls it is a fetched playlist body and the URL of that playlist.
        Matcher matcher = regexPattern.matcher(response);

        // Only the first matching line of the text is used.
        if (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            String group1 = result.group(1);
            String group2 = result.group(2);

            if (group1 == null || group2 == null) {
                realResource = group1;
                parseCDNAsync();
            } else {
                // Removes the newline or CR the pattern may capture at the end.
                group1 = group1.trim();
                // A relative entry is resolved against the parent playlist's directory: with a
                // parent ending "/a/master.m3u8" and entry "low/index.m3u8", the result is the
                // parent up to and including "/a/" followed by "low/index.m3u8".
                if (!group1.toLowerCase(Locale.US).startsWith("http")) {
                    group1 = prevRealResource.substring(0, (prevRealResource.lastIndexOf('/') + 1)) + group1;
                }

                // A nested playlist is fetched and parsed the same way, with its own URL as the
                // parent. No failure listener is set, so a failed fetch leaves the ending to the
                // timeout.
                if (group2.endsWith("m3u8") || group2.endsWith("m3u")) {
                    final String nextParentResource = group1;
                    new Request(group1, null, null)
                            .setSuccessListener(new Request.OnSuccessListener() {
                                @Override
                                public void onSuccess(String response, HttpURLConnection con) {
                                    parseRealResourceAsync(response, nextParentResource);
                                }
                            })
                            .send();
                } else {
                    // A media file or segment was found; it becomes the URL that CDN parsing
                    // probes.
                    realResource = group1;
                    parseCDNAsync();
                }
            }
        } else {
            // No media reference found, so realResource keeps its current value and CDN parsing
            // continues against it.
            parseCDNAsync();
        }
    }

    private void scheduleTimeout() {
        // PARSE_DEFAULT_TIMEOUT of 3 gives a 3000 ms delay before timeoutRunnable calls finish().
        this.timeoutHandler.postDelayed(this.timeoutRunnable, PARSE_DEFAULT_TIMEOUT * 1000);
    }

    /**
     * Resets results, the CDN queue and the response cache, but leaves any pending timeout and
     * preloader alone.
     */
    public void clear() {
        this.realResource = "";
        this.nodeHost = "";
        this.nodeType = "";
        this.cdnCode = "";

        this.cdns = new ArrayList<>(cdnsEnabled);

        processedCDNRequestHeaders.clear();
        processedCDNRequestResponses.clear();
    }
}
