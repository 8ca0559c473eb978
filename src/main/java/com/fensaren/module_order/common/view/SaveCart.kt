/*
 * Closes the screen, shows a saved message, waits 500 ms, then passes the count change to the cart
 * callback; it must run in a coroutine.
 */
package com.fensaren.module_order.common.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartProductModel
import com.fensaren.module_order.common.model.getCustomNew
import kotlinx.coroutines.delay
import app.utils.ResourceHelper
import event.AppEventHub

suspend fun saveCart (
    onBack: () -> Unit,
    updateCartCount: (ShopCartProductModel) -> Unit,
    currentProduct: ShopCartProductModel,
    currentCount: MutableState<Number>,
    oldCount: MutableState<Number>
) {
    onBack.invoke()
    AppEventHub.showToast(ResourceHelper.getString(R.string.common_saved))
    delay(500L)
    // Only the difference goes to getCustomNew: a current count of 3 against an old count of 1
    // gives 2. Fractional values are truncated by toInt.
    updateCartCount.invoke(currentProduct.getCustomNew(currentCount.value.toInt() - oldCount.value.toInt()))
}
