package com.ixletra.qrcode.pdf.scanner.config;

public final class DebugConfig {

    /**
     * Release builds only; a debug build would return true.
     */
    public static boolean isDebug() {
        return false;
    }
}
