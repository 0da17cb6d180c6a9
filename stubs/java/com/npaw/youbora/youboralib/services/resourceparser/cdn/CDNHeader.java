// Stand-in for a class of the Youbora analytics library that no registry serves: one response
// header that tells a CDN's node host and/or cache type, and the pattern whose groups hold them.
package com.npaw.youbora.youboralib.services.resourceparser.cdn;

public class CDNHeader {

    public enum HeaderType { kHeaderNone, kHeaderHost, kHeaderType, kHeaderHostAndType, kHeaderTypeAndHost }

    private final HeaderType type;
    private final String name;
    private final String regexPattern;

    public CDNHeader(HeaderType type, String name, String regexPattern) {
        this.type = type;
        this.name = name;
        this.regexPattern = regexPattern;
    }

    public HeaderType getType() { return type; }

    public String getName() { return name; }

    public String getRegexPattern() { return regexPattern; }
}
