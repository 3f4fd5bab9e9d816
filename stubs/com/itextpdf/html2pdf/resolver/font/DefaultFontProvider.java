// Stand-in for iText 7's pdfHTML font provider (com.itextpdf.html2pdf.resolver.font.DefaultFontProvider),
// which is not to be used: an iText 5 XMLWorker font provider.
package com.itextpdf.html2pdf.resolver.font;

import com.itextpdf.tool.xml.XMLWorkerFontProvider;

public class DefaultFontProvider extends XMLWorkerFontProvider
{
    /**
     * The standard PDF fonts are always there and iText 5 ships no others; the system fonts are
     * registered when registerSystemFonts is true.
     */
    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts,
            boolean registerSystemFonts)
    {
        super(registerSystemFonts ? null : DONTLOOKFORFONTS);
    }
}
