package com.fensaren.module_checkout.view_model

import android.app.Application
import android.os.Looper
import app.common.util.PriceFormatter
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.Utils
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.net.TokenManager
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * The start the bill's tests share: the backend stand-in emptied, amounts with two decimals,
 * staff-1 working in shop-1 and signed in, and what a test puts at the stand-in (the shop's payment
 * option, an order of one open bill).
 */
object OpenOrder {

    fun start(app: Application, permissions: List<String>? = null): BackendStandIn {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        // The bill's calls go with a signed-in staff's token, as the app's are: a call refused for
        // want of one (401) ends the session, and the app then cancels every call still running.
        TokenManager.markTokenValid()
        PreferenceStore.put(app, "user_token", backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login")))
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        ShopUtil.shopModelItem = ShopModelItem(shopId = "shop-1")
        ShopSettingsState.userFlow.value = User(userId = "staff-1", shopId = "shop-1", supplierId = "supplier-1",
            permissions = permissions)
        return backend
    }

    /** The shop's one payment option. */
    fun payWith(backend: BackendStandIn, id: String, enum: String, method: String, name: String) =
        backend.checkout.putPaymentSetting("shop-1", mapOf("pay_channel_list" to listOf(
            mapOf("id" to id, "enum" to enum, "method_enum" to method, "name" to name, "is_open" to true),
        )))

    /** Order [id], unpaid, at [table] (if any), with one open bill [billId] of [dishes] and its packaging fee. */
    fun put(backend: BackendStandIn, id: String, billId: String, table: String?, packageFee: Int, vararg dishes: Map<String, Any?>) {
        val order = mutableMapOf<String, Any?>("id" to id, "status" to "UNPAID")
        table?.let { order["table_num"] = it }
        order["bill_list"] = listOf(mapOf(
            "id" to billId, "status" to "created",
            "fare" to mapOf("package_fee" to packageFee, "is_sale_price_inclusive_tax" to false),
            "dishes_item_list" to dishes.toList(),
        ))
        backend.checkout.putCheckoutOrder("shop-1", id, order)
    }

    fun dish(id: String, quantity: Int, price: Long, tax: Long, vararg more: Pair<String, Any?>) = mapOf(
        "id" to id, "name" to id, "quantity" to quantity, "sub_order_id" to "sub-1",
        "fare" to mapOf("item_sale_price" to price, "item_price_tax" to tax),
    ) + more

    /** The text of the last toast shown (a plain one, or the texts of its own view). */
    fun latestToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return latestToastText()
    }
}
