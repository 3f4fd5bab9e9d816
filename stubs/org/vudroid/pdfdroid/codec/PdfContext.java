// Stand-in for vudroid's PDF codec context (org.vudroid.pdfdroid.codec.PdfContext, native MuPDF),
// which is not served. It only selects the PDF codec; DecodeServiceBase renders with Apache PDFBox.
package org.vudroid.pdfdroid.codec;

public class PdfContext
{
}
