/*
 * Callback pair: one receives the built job variants, the other a finished PDF's outcome and path.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import java.util.List;

public interface PdfCallbacks {
    interface ListCallback {
        public void onJobsCreated(List<PdfJob> jobs);
    }

    interface ResultCallback {
        public void onFinished(boolean success, String path);
    }
}
