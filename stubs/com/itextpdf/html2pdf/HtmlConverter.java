// Stand-in for iText 7's pdfHTML (com.itextpdf.html2pdf.HtmlConverter), which is not to be used:
// jsoup makes the HTML well-formed (POI's .doc converter writes plain HTML, with unclosed <meta>,
// <img> and <br>), then iText 5's XMLWorker writes an A4 PDF with its text and images.
package com.itextpdf.html2pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.CssAppliersImpl;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;

public class HtmlConverter
{
    /**
     * Reads UTF-8 HTML from htmlStream and writes the PDF to pdfStream; both streams are closed.
     */
    public static void convertToPdf(InputStream htmlStream, OutputStream pdfStream, ConverterProperties properties)
            throws IOException
    {
        Document document = new Document(PageSize.A4);
        try
        {
            org.jsoup.nodes.Document html = Jsoup.parse(htmlStream, "UTF-8", "");
            html.outputSettings()
                    .syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml)
                    .escapeMode(Entities.EscapeMode.xhtml)
                    .charset(StandardCharsets.UTF_8);
            byte[] xhtml = html.html().getBytes(StandardCharsets.UTF_8);
            PdfWriter writer = PdfWriter.getInstance(document, pdfStream);
            document.open();
            HtmlPipelineContext htmlContext = new HtmlPipelineContext(new CssAppliersImpl(properties.fontProvider));
            htmlContext.setAcceptUnknown(true).autoBookmark(true).setTagFactory(Tags.getHtmlTagProcessorFactory());
            // XMLWorker resolves an image against the provider's root first (none: absolute paths
            // and file: URLs, as POI's XHTML writes them), then against the resources root (the
            // base folder: relative paths, as POI's HTML writes them).
            htmlContext.setImageProvider(new AbstractImageProvider()
            {
                @Override
                public String getImageRootPath()
                {
                    return null;
                }
            });
            htmlContext.setResourcesRootPath(rootPath(properties.baseUri));
            XMLWorker worker = new XMLWorker(new CssResolverPipeline(
                    XMLWorkerHelper.getInstance().getDefaultCssResolver(true),
                    new HtmlPipeline(htmlContext, new PdfWriterPipeline(document, writer))), true);
            new XMLParser(true, worker, StandardCharsets.UTF_8)
                    .parse(new ByteArrayInputStream(xhtml), StandardCharsets.UTF_8);
            document.close();
        }
        catch (DocumentException e)
        {
            throw new IOException(e);
        }
        finally
        {
            htmlStream.close();
            pdfStream.close();
        }
    }

    /**
     * "file:///dir" (or "file:////dir", as PdfManager writes it) to the folder path "/dir/".
     */
    private static String rootPath(String baseUri)
    {
        if (baseUri == null)
        {
            return null;
        }
        String path = baseUri.startsWith("file:") ? baseUri.substring("file:".length()) : baseUri;
        return new File(path).getPath() + File.separator;
    }
}
