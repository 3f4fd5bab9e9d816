// Stand-in for vudroid's decode service (org.vudroid.core.DecodeServiceBase), which is not served.
// It opens the PDF with Apache PDFBox and hands out pages that PDFBox renders.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class DecodeServiceBase
{
    private ContentResolver contentResolver;
    private PDDocument document;
    private PDFRenderer renderer;

    public DecodeServiceBase(PdfContext context)
    {
    }

    public void setContentResolver(ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;
    }

    /**
     * Reads the whole PDF into memory: a file:// Uri from its path, any other through the
     * ContentResolver.
     */
    public void open(Uri uri) throws IOException
    {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : contentResolver.openInputStream(uri);
        try
        {
            document = PDDocument.load(in);
        }
        finally
        {
            in.close();
        }
        renderer = new PDFRenderer(document);
    }

    public int getPageCount()
    {
        return document.getNumberOfPages();
    }

    public CodecPage getPage(int pageIndex)
    {
        return new CodecPage(renderer, document.getPage(pageIndex), pageIndex);
    }

    /** Closes the PDF. */
    public void recycle()
    {
        try
        {
            document.close();
        }
        catch (IOException ignored)
        {
        }
    }
}
