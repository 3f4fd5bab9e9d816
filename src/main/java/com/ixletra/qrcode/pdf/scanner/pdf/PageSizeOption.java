/*
 * Couples a label with an iText page rectangle and a selected flag, and describes it in
 * millimetres, for example A4:209.9mm X 297.0mm.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import com.itextpdf.text.Rectangle;

public class PageSizeOption {
    public String label;
    public Rectangle size;
    public boolean selected = false;

    public PageSizeOption(String label, Rectangle pageSize) {
        this.label = label;
        this.size = pageSize;
    }

    public String describe() {
        return String.format(label+":%.1fmm X %.1fmm", PdfManager.ptToMm(size.getRight()), PdfManager.ptToMm(size.getTop()));
    }

}
