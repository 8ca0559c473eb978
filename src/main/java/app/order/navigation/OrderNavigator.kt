/*
 * Opens order pages through Router by route path. getCommonOrderFragment returns the common-order
 * screen as a Fragment. Each other method builds a route, attaches its arguments under fixed keys
 * and calls navigation(). No state is kept between calls, so they can run in any order.
 */
package app.order.navigation

import androidx.fragment.app.Fragment
import app.router.Router
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel

/**
 * Navigator for order detail and common-order pages.
 */
object OrderNavigator {

    /**
     * Get common order fragment instance.
     */
    fun getCommonOrderFragment(): Fragment =
        Router.navigation("/module_order/common_order__fragment") as Fragment

    /**
     * Navigate to common order page.
     */
    fun navigateToCommonOrder(params: EmptyPlaceOrderParamsModel) {
        // The whole params object travels as a single Serializable extra under the key "params".
        Router
            .build("/module_order/common_order")
            .withSerializable("params", params)
            .navigation()
    }

    /**
     * Navigate to order record.
     */
    fun navigateToOrderRecord() {
        // No arguments are attached, so the record page opens with nothing from the caller.
        Router.build("/module_order/order_record_activity").navigation()
    }

    /**
     * Navigate to order detail page.
     */
    fun navigateToOrderDetail(
        tableNum: String,
        status: String,
        orderId: String,
        tableId: String = "",
        pickUpCode: String = "",
        isTableOrder: Boolean = true,
        orderType: String = "",
        newOrderList: ArrayList<String>? = null,
        barTabId: String? = null,
        barTabName: String? = null
    ) {
        // All ten parameters are attached under keys equal to their names, including defaults such
        // as empty strings and nulls.
        Router
            .build("/module_order/order_detail")
            .withString("tableNum", tableNum)
            .withString("status", status)
            .withString("orderId", orderId)
            .withString("tableId", tableId)
            .withString("pickUpCode", pickUpCode)
            .withBoolean("isTableOrder", isTableOrder)
            .withString("orderType", orderType)
            .withStringArrayList("newOrderList", newOrderList)
            .withString("barTabId", barTabId)
            .withString("barTabName", barTabName)
            .navigation()
    }
}
