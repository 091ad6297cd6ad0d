package com.example.entity;

import java.util.List;
import java.util.Map;

/**
 * A response posted on EventBus: its body, its header fields and the request that got it.
 */
public class Message {
    private String json;
    private History history;
    private Map<String, List<String>> headerFields;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }
}
