package com.yellow.security.data.model;

/** Stand-in for the security-scan SDK's history record: a visited URL or a search's text. */
public class BrowsingRecord {

    private final String url;
    private final String content;

    public BrowsingRecord(String url, String content) {
        this.url = url;
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
