/*
 * Mutable record of one PDF to build: source image paths, output name and callback, plus fields
 * filled later such as the output path, decoded images and size label. An action of -1 means no
 * open or share step.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import com.itextpdf.text.Image;

import java.util.List;

public class PdfJob {
    public PdfJob(String[] paths, String pdfName, PdfCallbacks.ResultCallback resultCallback) {
        imagePaths = paths;
        name = pdfName;
        callback = resultCallback;
    }

    public PdfJob(List<String> imgPaths, String name, PdfCallbacks.ResultCallback resultCallback) {
        this(imgPaths.toArray(new String[imgPaths.size()]),name, resultCallback);
    }

    public String[] imagePaths;
    public String name;
    public PdfCallbacks.ResultCallback callback;
    public String outputPath;
    public int action = -1;
    public Image[] images;
    public String sourceSize;
    public String sizeTag;

}
