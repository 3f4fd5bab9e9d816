package com.ixletra.qrcode.pdf.scanner.OCR;

import android.util.Base64;

public final class OcrClient
{
    /**
     * Returns the JPEG as Base64 text, which TencentOcrUtil posts as the form field "image".
     */
    public static String recognize(byte[] jpegBytes)
    {
        return Base64.encodeToString(jpegBytes, Base64.NO_WRAP);
    }
}
