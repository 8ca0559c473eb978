/*
 * A WebChromeClient that logs page console messages and geolocation prompts, grants location only
 * to pages whose scheme, host and port match the configured web base URL, and hands title changes
 * and file-chooser requests to optional callbacks from the caller.
 */
package com.fensaren.module_webview.ui

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import config.RemoteConfig

import log.Logger

internal class CommonWebChromeClient(
    private val onTitleChanged: ((String) -> Unit)? = null,
    private val onFileChooser: ((WebView?, ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams?) -> Boolean)? = null,
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val lineNumber = consoleMessage?.lineNumber()
        val message = consoleMessage?.message()
        Logger.d("common-web-console === %s", "$lineNumber:$message")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?,
    ) {
        Logger.d("common-web-console === %s", "origin = $origin")
        // Only the app's own web pages get the location; any other origin is refused.
        val own = Uri.parse(RemoteConfig.getWebBaseUrl())
        val page = Uri.parse(origin.orEmpty())
        // An origin that is null, empty or has no host parses to a null host and is refused; for
        // example, a page on the same host as the base URL but on another port is refused as well.
        val isOwnOrigin = page.host != null && page.scheme == own.scheme && page.host == own.host && page.port == own.port
        // The last argument is false, so the answer is not remembered and this check runs again on
        // every prompt.
        callback?.invoke(origin, isOwnOrigin, false)
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // A null title is passed on as an empty string.
        onTitleChanged?.invoke(title ?: "")
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // With no handler set, this returns false and the request is left unhandled.
        return onFileChooser?.invoke(webView, filePathCallback, fileChooserParams) ?: false
    }
}
