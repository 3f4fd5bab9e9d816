/*
 * Checked exception that carries, in a public field, the PdfJob it concerns.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

public class PDFException extends Exception {
    public PdfJob job;
}
