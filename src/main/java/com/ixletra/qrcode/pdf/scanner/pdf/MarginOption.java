package com.ixletra.qrcode.pdf.scanner.pdf;

/**
 * A named pair of PDF page margins in millimetres: vertical for top and bottom, horizontal for
 * left and right.
 */
public class MarginOption {
    public String label;
    public float vertical;
    public float horizontal;
    public boolean selected = false;

    public MarginOption(String label, float vertical, float horizontal) {
        this.label = label;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

}
