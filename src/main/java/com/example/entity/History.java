/*
 * Plain data holder for one saved request. HistoryFragment fills it from each row of table info
 * and posts it on EventBus when that row is chosen.
 */
package com.example.entity;

import java.util.Map;

/**
 * One sent request, as kept in the history table info (url, method, header, body, date).
 */
public class History {
    private String url;
    private String method;
    /**
     * This is null when the request was saved without headers, and HistoryFragment then stores SQL
     * NULL in the header column.
     */
    private Map<String, String> header;
    private String body;
    /**
     * Local time text in the form yyyy-MM-dd HH:mm:ss, set when the row is inserted.
     */
    private String date;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
