/*
 * A plain bean for one push message, with six text fields that fastjson fills and writes through
 * the matching getters and setters. toString prints all six in single quotes and in declaration
 * order.
 */
package com.ixletra.qrcode.pdf.scanner.push.model;

/**
 * Push payload parsed and cached as JSON by fastjson. The field names are the JSON (and launch
 * extra) names.
 */
public class PushMessage {
    private String type;
    private String mode;
    private String title;
    private String content;
    private String url;
    /**
     * Kept as text here; nothing in this class parses or compares it.
     */
    private String versionLimit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionLimit() {
        return versionLimit;
    }

    public void setVersionLimit(String versionLimit) {
        this.versionLimit = versionLimit;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the word null, so a message with only type "a"
        // prints as PushMessage{type='a', mode='null', ...} and the rest follow the same way.
        return "PushMessage{" +
                "type='" + type + '\'' +
                ", mode='" + mode + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", versionLimit='" + versionLimit + '\'' +
                '}';
    }
}
