/*
 * Immutable value grouping a method name, a parameter map and a callback string.
 */
package com.fensaren.module_webview.model

data class JsInterfaceDataModel(
    val method: String,
    val params: Map<String, Any>,
    val callback: String,
)
