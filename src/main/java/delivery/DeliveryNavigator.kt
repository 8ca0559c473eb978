/*
 * Opens delivery module pages through Router path strings. Methods that open a page build the
 * route, attach extras and call navigation(). The two Fragment getters call navigate() and cast
 * the result. Login, registration and platform login all use the same delivery_login route, told
 * apart only by the shopList, isLogin and platform extras.
 */
package delivery

import androidx.fragment.app.Fragment
import app.router.Router
import com.fensaren.data.delivery.calrilio.model.SupportPlatform

object DeliveryNavigator {
    fun navigateToLogin(shopList: ArrayList<SupportPlatform>, isLogin: Boolean = true) {
        // With an empty platform list nothing is opened and the call returns silently.
        if (shopList.isEmpty()) {
            return
        }

        Router.helper.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", shopList)
            .withBoolean("isLogin", true)
            .navigation()
    }

    fun navigateToRegister() {
        // Registration reuses the login route with an empty platform list and isLogin set to
        // false.
        Router.helper.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", arrayListOf())
            .withBoolean("isLogin", false)
            .navigation()
    }

    /**
     * Platform login sends an empty list plus the platform name.
     */
    fun navigateToLoginWithPlatform(platform: String) {
        Router.helper.build("/module_delivery/delivery_login")
            .withParcelableArrayList("shopList", arrayListOf())
            .withBoolean("isLogin", true)
            .withString("platform", platform)
            .navigation()
    }

    fun getOrderListFragment(): Fragment {
        // The cast throws ClassCastException if the route yields something other than a Fragment,
        // and throws if it yields null.
        return Router.helper.navigate("/module_delivery/delivery_order_list") as Fragment
    }

    fun navigateToStoresStatus() {
        Router.helper.navigate("/module_delivery/delivery_stores_status")
    }
    
    /**
     * 导航到订单详情页面
     */
    fun navigateToOrderDetail(orderId: String) {
        Router.helper.build("/module_delivery/calrilio_delivery_order_detail")
            .withString("orderId", orderId)
            .navigation()
    }
    
    /**
     * 获取订单列表Fragment
     */
    fun getCalriLioListFragment(): Fragment {
        return Router.helper.navigate("/module_delivery/calrilio_delivery_order_list") as Fragment
    }
    
    /**
     * 导航到平台服务状态页面
     */
    fun navigateToPlatformServiceStatus(platform: String) {
        Router.helper.build("/module_delivery/platform_service_status")
            .withString("platform", platform)
            .navigation()
    }

}
