package com.fensaren.module_webview.ui

import android.content.Context
import android.webkit.WebView

/**
 * The web view of the app's web pages. With [isDebug] its pages can be inspected from a desktop
 * browser (remote debugging), which the debug builds turn on.
 */
class ManagedWebView(context: Context, val isDebug: Boolean = false) : WebView(context) {
    init {
        if (isDebug) {
            setWebContentsDebuggingEnabled(true)
        }
    }
}
