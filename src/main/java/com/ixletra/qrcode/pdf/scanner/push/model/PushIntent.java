/*
 * Holds a page name and a target id; only the page name has a getter, and toString prints both
 * fields.
 */
package com.ixletra.qrcode.pdf.scanner.push.model;

public class PushIntent {
    private String pageName;
    private String targetId;

    public String getPageName() {
        return pageName;
    }

    @Override
    public String toString() {
        return "FirebasePushIntent{" +
                "pagename='" + pageName + '\'' +
                ", id='" + targetId + '\'' +
                '}';
    }
}
