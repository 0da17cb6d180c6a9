// Stand-in for a class of the Youbora analytics library that no registry serves: a CDN's code, the
// headers its responses carry, the request headers that ask for them, and an optional listener
// that names the CDN from the response headers.
package com.npaw.youbora.youboralib.services.resourceparser.cdn;

import java.util.List;
import java.util.Map;

public class CDN {

    public interface CDNInfoListener {
        String getCDNCode(Map<String, List<String>> headers, String cdnNameFrom);
    }

    private final String code;
    private final List<CDNHeader> headers;
    private final Map<String, String> requestHeaders;
    private CDNInfoListener cdnInfoListener;

    public CDN(String code, List<CDNHeader> headers, Map<String, String> requestHeaders) {
        this.code = code;
        this.headers = headers;
        this.requestHeaders = requestHeaders;
    }

    public String getCode() { return code; }

    public List<CDNHeader> getHeaders() { return headers; }

    public Map<String, String> getRequestHeaders() { return requestHeaders; }

    public CDNInfoListener getCdnInfoListener() { return cdnInfoListener; }

    public void setCdnInfoListener(CDNInfoListener cdnInfoListener) { this.cdnInfoListener = cdnInfoListener; }
}
