/*
 * A single name and value pair passed to Analytics.track.
 */
package com.ixletra.qrcode.pdf.scanner.analytics;

public class AnalyticsEvent
{
    public String name;
    public String value;

    /**
     * An int value is stored as its decimal string, so 3 becomes "3".
     */
    public AnalyticsEvent(String name, int value)
    {
        this(name, String.valueOf(value));
    }

    public AnalyticsEvent(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
