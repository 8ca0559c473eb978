package com.fensaren.module_webview.view_model

import com.fensaren.module_common.utils.ShopUtil

/**
 * The callback runs once per invoke, and each call rereads both the loaded and the current shop
 * id.
 */
class ReloadCheckCoroutine(
    val callback: ((needReload: Boolean) -> Unit),
    private val model: CommonWebViewViewModel
) {
    suspend fun invoke() {
        val loadedShopId = model.shopIdState.value

        // A reload is needed when the stored value no longer matches the current shop id
        callback.invoke(loadedShopId != ShopUtil.getShopId(model.shopRepository))
    }
}
