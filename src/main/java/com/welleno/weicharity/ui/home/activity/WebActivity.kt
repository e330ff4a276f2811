/*
 * Loads the intent's url into a JavaScript-enabled WebView. getIntent(Intent) has to run before
 * findViewByIDS, or url is still null and nothing loads. Setting a plain WebViewClient keeps link
 * taps inside this view rather than opening a browser.
 */
package com.welleno.weicharity.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welleno.weicharity.R
import com.welleno.weicharity.base.BaseActivity

/**
 * Shows the web page of the extra "url" (ads and links).
 */
class WebActivity : BaseActivity() {
    private var url: String? = null

    override fun getIntent(intent: Intent?) {
        url = intent?.getStringExtra("url")
    }

    override fun findViewByIDS() {
        val webView = findViewById<WebView>(R.id.web_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        url?.let { webView.loadUrl(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
    }
}
