package app.order.navigation

import androidx.fragment.app.Fragment
import app.router.Router
import com.fensaren.data.crm.model.CustomerModel

/**
 * Navigator for order-list and unpaid-order flows.
 * Centralizes order-list module navigation methods.
 */
object OrderListNavigator {

    /**
     * Get in-store order history fragment.
     */
    fun getInStoreOrderHistoryFragment(): Fragment =
        Router.navigation("/module_order_list/in_store_order_history") as Fragment

    /**
     * Get unpaid order fragment.
     */
    fun getOrderUnpaidFragment(): Fragment =
        Router.navigation("/module_order_list/order_unpaid") as Fragment

    /**
     * Get online order history fragment.
     */
    fun getOnlineOrderHistoryFragment(): Fragment =
        Router.navigation("/module_order_list/online_order_history") as Fragment

    /**
     * Navigate to order detail.
     */
    fun navigateToOrderDetail(orderId: String, model: CustomerModel?) {
        // This route uses the keys order_id and customer, not the orderId key used by
        // OrderNavigator. A null model is passed as it is.
        Router
            .build("/module_order_list/path_order_detail")
            .withString("order_id", orderId)
            .withSerializable("customer", model)
            .navigation()
    }

    /**
     * Get third-party order history fragment.
     */
    fun getThirdPartyOrderHistoryFragment(): Fragment =
        Router.navigation("/module_order_list/third_party_order_history") as Fragment
}
