/*
 * Receives JSON messages the page posts through the __jsbridge object, turns each into a
 * JsInterfaceDataModel, and offers it to the caller's onJsMessage handler together with a reply
 * function. A reply goes to the function named by the message's callback field: as one quoted
 * string argument when the reply is a String, and as a raw expression otherwise. A message the
 * handler does not take, or any message when no handler is set, gets packResponseData(10000) at
 * that callback.
 */
package com.fensaren.module_webview.ui

import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_webview.model.JsInterfaceDataModel

import jsbridge.JsBridgeInterface

import app.web.bridge.packResponseData

import log.Logger

internal class JsBridge(
    private val onJsMessage: ((JsInterfaceDataModel, (Any) -> Unit) -> Boolean)?,
    private val activity: FragmentActivity,
    private val webView: ManagedWebView,
) : JsBridgeInterface {
    @JavascriptInterface
    override fun postMessage(message: String) {
        val methodEntity = GsonUtils.fromJson(message, JsInterfaceDataModel::class.java)
        // The reply function can be called later from any thread, since both helpers switch to the
        // UI thread.
        val isHandled = onJsMessage?.invoke(methodEntity) { param ->
            handleJsMethod(methodEntity, activity, webView, param)
        } ?: false

        if (!isHandled) {
            Logger.d("===Web page=== method not found: %s", methodEntity.method)
            evaluateJsSafely(
                activity,
                webView,
                methodEntity.callback,
                packResponseData(10000)
            )
        }
    }

    companion object {
        private fun handleJsMethod(
            methodEntity: JsInterfaceDataModel,
            activity: FragmentActivity,
            webView: ManagedWebView,
            param: Any,
        ) {
            // Determine whether to evaluate or load JS based on parameter type
            if (param is String) {
                loadJsSafely(activity, webView, methodEntity.callback, param)
            } else {
                evaluateJsSafely(activity, webView, methodEntity.callback, param)
            }
        }
    }
}
