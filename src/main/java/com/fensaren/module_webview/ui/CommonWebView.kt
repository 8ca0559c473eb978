/*
 * Hosts a configured WebView inside Compose. The AndroidView factory builds a ManagedWebView once
 * and wires in a page client, the chrome client, settings, a JavaScript bridge named __jsbridge
 * and a lifecycle observer; later recompositions only reload when the url argument changes.
 * Putting the created view into state starts a coroutine that forwards app events from AppEventHub
 * into the page. Native replies reach the page through helpers that hop to the activity's UI
 * thread. A loading indicator shows until the main page finishes, fails or hits an SSL error, and
 * the view is destroyed along with the activity.
 */
package com.fensaren.module_webview.ui

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.ui.view.LoadingIndicator
import com.fensaren.module_webview.R
import com.fensaren.module_webview.model.JsInterfaceDataModel

import app.format.AppConfig

import event.AppEventHub

import link.LinkHandler

import log.Logger

@Composable
fun CommonWebView(
    modifier: Modifier = Modifier,
    activity: FragmentActivity,
    url: String = "",
    isDebug: Boolean = false,
    onTitleChanged: ((String) -> Unit)? = null,
    onFileChooser: ((WebView?, ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams?) -> Boolean)? = null,
    onJsMessage: ((JsInterfaceDataModel, (Any) -> Unit) -> Boolean)? = null,
    onScale: ((Map<String, Float>) -> Unit)? = null,
    onWebViewCreated: ((WebView) -> Unit)? = null
) {
    // Starts true so the indicator covers the first load; every write below sets it to false and
    // none sets it back, so later navigations show no indicator.
    val isShowLoading = remember { mutableStateOf(true) }
    // Stays null until the factory runs; the LaunchedEffect is keyed on it, so setting it there
    // restarts the effect with a real view.
    val webViewState = remember { mutableStateOf<ManagedWebView?>(null) }

    // Store the last loaded URL to avoid unnecessary reloads
    val currentUrl = remember { mutableStateOf("") }

    // Create WebView only once and preserve its state
    AndroidView(
        factory = { context -> createWebView(isDebug, webViewState, onWebViewCreated, isShowLoading, onScale, activity, onTitleChanged, onFileChooser, onJsMessage, context) },
        modifier = modifier,
        update = { webViewInstance ->
            // Only load URL if it has changed
            loadUrlIfChanged(url, currentUrl, webViewInstance)
        }
    )

    // Setup native event listening
    LaunchedEffect(webViewState.value) {
        // On the first composition the view does not exist yet, so this run ends at once and the
        // next one, keyed on the new value, does the work.
        val webView = webViewState.value ?: return@LaunchedEffect
        // collect suspends for as long as the effect lives and is cancelled when the composable
        // leaves or the key changes.
        AppEventHub.eventFlow.collect(NativeEventCollector(activity, webView))
    }

    if (isShowLoading.value) {
        LoadingIndicator(stringResource(id = R.string.common_loading))
    }
}

/**
 * Creates and configures a WebView instance
 */
private fun createWebView(
    isDebug: Boolean,
    webViewState: MutableState<ManagedWebView?>,
    onWebViewCreated: ((WebView) -> Unit)?,
    isShowLoading: MutableState<Boolean>,
    onScale: ((Map<String, Float>) -> Unit)?,
    activity: FragmentActivity,
    onTitleChanged: ((String) -> Unit)?,
    onFileChooser: ((WebView?, ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams?) -> Boolean)?,
    onJsMessage: ((JsInterfaceDataModel, (Any) -> Unit) -> Boolean)?,
    context: android.content.Context,
): ManagedWebView {
    val webViewInstance = ManagedWebView(context, isDebug)

    // Store WebView instance for native communication
    webViewState.value = webViewInstance

    // Notify WebView creation
    onWebViewCreated?.invoke(webViewInstance)

    // Setup WebView clients
    setupWebViewClient(webViewInstance, isShowLoading)
    // This runs after onWebViewCreated, so a chrome client the caller set in that callback is
    // replaced here, as is any WebViewClient set there.
    webViewInstance.webChromeClient = CommonWebChromeClient(onTitleChanged, onFileChooser)

    // Configure WebView settings
    configureWebSettings(webViewInstance)

    // Provide scale information
    onScale?.invoke(mapOf("scale" to webViewInstance.scale))

    // Add JavaScript Interface
    webViewInstance.addJavascriptInterface(JsBridge( onJsMessage, activity, webViewInstance
    ), "__jsbridge")

    // UI settings
    webViewInstance.isVerticalScrollBarEnabled = false
    webViewInstance.isHorizontalScrollBarEnabled = false

    // Layout parameters
    webViewInstance.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    )

    // Add lifecycle observer for proper cleanup
    activity.lifecycle.addObserver(WebViewLifecycleObserver(webViewInstance, activity))

    return webViewInstance
}

// Extension functions for JavaScript communication
private fun ManagedWebView.evaluateJavascriptOnUi(
    activity: FragmentActivity, methodName: String, param: Any?
) {
    // JavaScript interface calls arrive on a background thread, and WebView methods must run on
    // the UI thread; runOnUiThread runs at once when already on it and posts otherwise.
    activity.runOnUiThread {
        this.evaluateJavascript(methodName, param)
    }
}

private fun ManagedWebView.evaluateJavascript(
    methodName: String,
    param: Any?
) {
    // The param's toString is inserted as a raw expression, not a quoted string; for example,
    // callback cb and a JSON param {"code":0} give Javascript:cb({"code":0}). The result is
    // ignored.
    this.evaluateJavascript("Javascript:$methodName($param)", null)
}

private fun ManagedWebView.loadJavascriptOnUi(
    activity: FragmentActivity, methodName: String, param: Any?
) {
    activity.runOnUiThread {
        loadJavascript(methodName, param)
    }
}

private fun ManagedWebView.loadJavascript(
    methodName: String,
    param: Any?
) {
    // The param is wrapped in single quotes as a string literal and escaped first; for example,
    // a\b'c% becomes 'a\\b\'c%25'.
    this.loadUrl("Javascript:$methodName('${escapeJsStringArg(param)}')")
}

private fun escapeJsStringArg(param: Any?): String =
    "$param".replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25")

/**
 * Only loads URL if it has changed
 */
private fun loadUrlIfChanged(
    url: String,
    state: MutableState<String>,
    webViewInstance: ManagedWebView,
) {
    // An empty url is never loaded. A repeated url is skipped even after the page has navigated
    // elsewhere, because the state holds the last requested url, not the page shown.
    if (url.isNotEmpty() && state.value != url) {
        state.value = url
        webViewInstance.loadUrl(url)
    }
}

/**
 * Evaluates JavaScript on the UI thread
 */
internal fun evaluateJsSafely(
    activity: FragmentActivity,
    webView: ManagedWebView,
    methodName: String,
    param: Any?
) {
    // Used for non-string replies and error replies, where the param goes into the script as a raw
    // expression.
    webView.evaluateJavascriptOnUi(activity, methodName, param)
}

/**
 * Loads JavaScript on the UI thread
 */
internal fun loadJsSafely(
    activity: FragmentActivity,
    webView: ManagedWebView,
    methodName: String,
    param: Any?
) {
    // Used for String replies, which reach the page as one quoted string argument.
    webView.loadJavascriptOnUi(activity, methodName, param)
}

/**
 * Cleans up WebView resources
 */
fun cleanUpWebView(webView: WebView, activity: FragmentActivity) {
    // A failure to delete the database files is only logged, and the view is still torn down
    // below.
    try {
        activity.deleteDatabase("webview.db")
        activity.deleteDatabase("webviewCache.db")
    } catch (ex: Exception) {
        LogUtils.e(ex.message)
    }

    webView.removeAllViews()
    webView.webChromeClient = null
    webView.removeJavascriptInterface("__jsbridge")
    // Runs last, after the chrome client and bridge are detached, because the view cannot be used
    // once destroyed.
    webView.destroy()
}

/**
 * Sets up WebView client
 */
fun setupWebViewClient(webView: WebView, isShowLoading: MutableState<Boolean>) {
    webView.webViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            isShowLoading.value = false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            // Determine if it's the main frame and turn off loading
            val isMainFrame = request?.isForMainFrame == true
            // Failures of subresources such as images or scripts leave the indicator alone; only a
            // failed main page hides it.
            if (isMainFrame) {
                isShowLoading.value = false
            }

            val url = request?.url
            val errorDesc = error?.description

            Logger.d("common-web === %s", "mainFrame=$isMainFrame url: $url ---error: $errorDesc")
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            val url = error?.url
            val primaryError = error?.primaryError
            Logger.d(
                "common-web-ssl === url=%s primaryError=%s dev=%s",
                url,
                primaryError,
                AppConfig.isDevBuild()
            )

            isShowLoading.value = false
            // The default handling of an SSL error cancels the load, so onPageFinished may never
            // hide the indicator, which is why it is cleared just above.
            super.onReceivedSslError(view, handler, error)

            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Links within the site of the page shown load here, where the native bridge answers;
            // a link to another site opens in the device's browser.
            if (request?.url?.host == Uri.parse(view?.url.orEmpty()).host) {
                view?.loadUrl(request?.url.toString())
            } else {
                LinkHandler.open(webView.context, request?.url.toString())
            }
            // Returning true means the WebView never navigates on its own; every link goes through
            // the branch above.
            return true
        }
    }
}

/**
 * Configures WebView settings
 */
fun configureWebSettings(webView: WebView) {
    webView.settings.apply {
        loadsImagesAutomatically = true

        @Suppress("SetJavaScriptEnabled")
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        setGeolocationEnabled(true)

        // Screen Adaptation
        useWideViewPort = true
        loadWithOverviewMode = true

        // Disable zoom
        setSupportZoom(false)
        builtInZoomControls = false
        displayZoomControls = false // Hide the zoom buttons

        // Lets page scripts open windows without a user gesture.
        javaScriptCanOpenWindowsAutomatically = true
        cacheMode = WebSettings.LOAD_DEFAULT
        // An https page may still load some http content in this mode.
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        blockNetworkImage = false
        loadsImagesAutomatically = true

        // File and content URLs are blocked, so pages cannot read local files through the WebView.
        allowFileAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        allowContentAccess = false

        setRenderPriority(WebSettings.RenderPriority.HIGH)

        // Append custom user agent
        userAgentString = "$userAgentString; android; merchant_app_pad"
    }
}
