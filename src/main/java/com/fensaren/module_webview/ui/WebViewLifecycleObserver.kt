/*
 * Destroys the WebView and deletes its database files when the activity reaches ON_DESTROY, then
 * unregisters itself from the activity's lifecycle.
 */
package com.fensaren.module_webview.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class WebViewLifecycleObserver(
    private val webView: ManagedWebView,
    private val activity: FragmentActivity
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every other event is ignored, so the WebView keeps running through pause and stop.
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Clean up WebView resources
            cleanUpWebView(webView, activity)

            // Remove observer
            activity.lifecycle.removeObserver(this)
        }
    }
}
