package com.fensaren.module_webview.view_model

import com.blankj.utilcode.util.GsonUtils

/**
 * The answer handed back to the web page for one protocol request: a JSON object
 * `{"code": .., "msg": .., "data": ..}`, where code 0 means success. A null data is sent as an
 * empty object, so the page can always read fields from it.
 */
object ProtocolResult {

    fun create(code: Int = 0, msg: String = "", data: Map<String, Any?>? = null): String =
        GsonUtils.toJson(
            mapOf(
                "code" to code,
                "msg" to msg,
                "data" to (data ?: emptyMap<String, Any?>()),
            )
        )
}
