// Stand-in for vudroid's page (org.vudroid.core.codec.CodecPage), which is not served.
// Apache PDFBox renders the page; its pixels are copied into an android.graphics.Bitmap.
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodecPage
{
    private final PDFRenderer renderer;
    private final int pageIndex;
    private final int width;
    private final int height;

    public CodecPage(PDFRenderer renderer, PDPage page, int pageIndex)
    {
        this.renderer = renderer;
        this.pageIndex = pageIndex;
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        width = Math.round(turned ? box.getHeight() : box.getWidth());
        height = Math.round(turned ? box.getWidth() : box.getHeight());
    }

    /**
     * The page width in points (1/72 inch), as shown (rotation applied).
     */
    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Renders the part of the page given by pageSliceBounds (fractions of the page, 0..1) into a
     * bitmap of width x height pixels, on white.
     */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) throws IOException
    {
        float scaleX = width / (pageSliceBounds.width() * this.width);
        float scaleY = height / (pageSliceBounds.height() * this.height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try
        {
            // PDFBox clears the page with the background colour, which is black unless set
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(-pageSliceBounds.left * this.width * scaleX,
                    -pageSliceBounds.top * this.height * scaleY);
            renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
        }
        finally
        {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
