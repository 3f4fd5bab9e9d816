// Stand-in for iText 7's pdfHTML converter settings (com.itextpdf.html2pdf.ConverterProperties),
// which is not to be used; HtmlConverter hands the work on to iText 5's XMLWorker.
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;

public class ConverterProperties
{
    DefaultFontProvider fontProvider;
    String baseUri;

    public void setFontProvider(DefaultFontProvider fontProvider)
    {
        this.fontProvider = fontProvider;
    }

    /**
     * The folder (a file: URI) that relative image paths resolve against.
     */
    public void setBaseUri(String baseUri)
    {
        this.baseUri = baseUri;
    }
}
