/*
 * Shows a converted Word document by loading the "html_path" extra as the URL of a WebView, laid
 * out wide and zoomed out to fit, with pinch and built-in zoom enabled.
 */
package com.ixletra.qrcode.pdf.scanner.word

import android.app.Activity
import android.os.Bundle
import com.ixletra.qrcode.pdf.scanner.R
import android.webkit.WebView

/**
 * doc/docx文件预览
 */
class WordPreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_preview)
        val htmlPath = intent.getStringExtra("html_path")
        val webView = findViewById<WebView>(R.id.webView)!!

        webView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
        }

        webView.loadUrl(htmlPath!!)
    }
}
