package com.ixletra.qrcode.pdf.scanner.OCR;

/**
 * One recognised text line: the first box of its itemcoord and its itemstring.
 */
public class TencentOcrResult
{
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String text;

    public TencentOcrResult(int x, int y, int width, int height, String text)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
    }
}
