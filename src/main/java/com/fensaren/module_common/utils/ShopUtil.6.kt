/*
 * Keeps one process-wide cache of shop data and offers suspend helpers that read shop settings
 * through a ShopRepository, using fixed defaults when values are missing. loadShopItem fills the
 * shopItem cache in this order: memory, then local storage, then the server, then optionally local
 * storage again. shouldHandleSelfDelivery combines a shop setting, the order type and the status
 * flow mode to decide whether an order is in shop-run delivery. autoPrintLabel turns an order
 * event into a label print job and hands it to the WebSocketManager retry print channel without
 * waiting.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.ws.WebSocketManager
import logger.AppLogger
import app.order.status.Order
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import app.printer.TicketIdGenerator

object ShopUtil {
    /**
     * These are public vars on a singleton, so every caller shares and can overwrite them; in this
     * file only loadShopItem writes shopItem.
     */
    var shopItem: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var supplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var shopOrgSetting: ShopOrgSettingModel? = null
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    var shopVersion: ShopVersionModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null

    suspend fun getServiceMethod(shopRepository: ShopRepository): String {
        // Returns "pay_first_eat_later" when the setting, its inner setting or service_method is
        // null.
        return getShopSetting(shopRepository)?.setting?.service_method ?: "pay_first_eat_later"
    }

    /**
     * True when self delivery is enabled, the order is delivered by the shop itself, its status flow
     * runs in delivery mode and the order's current status belongs to the delivery part of that flow.
     */
    suspend fun shouldHandleSelfDelivery(shopRepository: ShopRepository, orderType: String, order: Order): Boolean {
        val deliveryEnabled = isSelfDeliveryEnabled(shopRepository)
        // Both spellings count as an order the shop delivers itself.
        val isSelfDelivery = orderType == "self_delivery" || orderType == "merchant-delivered"
        // With no status flow setting the mode becomes SIMPLE, and the final check then always
        // fails because it needs DELIVERY.
        val orderMode = getOrderStatusFlowSetting()?.let { getOrderMode(it, orderType) } ?: OrderMode.SIMPLE
        // The status is read through the strategy for this mode, so one order can map to different
        // statuses under different modes.
        val status = OrderStrategyFactory.create(orderMode).getStatus(order)
        val inDeliveryFlow = status == OrderStatus.Accepted ||
                status == OrderStatus.Preparing ||
                status == OrderStatus.ReadyForDelivery ||
                status == OrderStatus.Delivering
        // All four conditions must hold: with delivery enabled, type "self_delivery", mode
        // DELIVERY and status Preparing the result is true, but any status outside the four listed
        // gives false.
        return deliveryEnabled && isSelfDelivery && orderMode == OrderMode.DELIVERY && inDeliveryFlow
    }

    suspend fun getServiceType(shopRepository: ShopRepository): String {
        // Returns an empty string when no service type is set.
        return getShopSetting(shopRepository)?.setting?.service_type ?: ""
    }

    suspend fun processOrderAutoAccept(shopRepository: ShopRepository) {
        val shopId = getShopId2(shopRepository)
        // The full setting is loaded before the PIN login sync runs.
        loadShopFullSetting(shopId, shopRepository, true)

        syncPinLoginEnable(shopRepository)
    }

    /**
     * Returns the cached or locally stored shop when [useCache] is set, otherwise loads it from the server
     * and stores it; if loading fails, [fallbackToLocal] decides whether the local copy is returned instead.
     */
    suspend fun loadShopItem(
        shopRepository: ShopRepository,
        shopId: String,
        useCache: Boolean,
        fallbackToLocal: Boolean
    ): ShopModelItem? {
        if (useCache) {
            // A value already in memory is returned without touching the repository.
            shopItem?.let { return it }
            val localItem = shopRepository.getLocalShopItem()
            // A null local result is stored too, so the cache stays empty and the server fetch
            // below runs.
            shopItem = localItem
            if (localItem != null) {
                return localItem
            }
        }
        var loaded = false
        val result = shopRepository.fetchShopItem(shopId, false)
        if (result.isSuccess) {
            val item = result.getOrThrow()
            shopItem = item
            // A successful fetch updates both the memory cache and local storage.
            shopRepository.saveShopItem(item)
            loaded = true
        }
        if (loaded) {
            return shopItem
        }
        // If the fetch fails without fallback, the result is null even when shopItem still holds
        // an older item.
        if (!fallbackToLocal) {
            return null
        }
        // The fallback reloads local storage into the cache, and the result can still be null.
        shopItem = shopRepository.getLocalShopItem()
        return shopItem
    }

    /**
     * Queues a label print for the given event on the retry print channel, if auto printing is enabled for it.
     */
    private suspend fun autoPrintLabel(
        shopRepository: ShopRepository,
        printEvent: String,
        orderId: String,
        orderNo: String,
        orderType: String,
        content: String,
        extra: String,
        printerSn: String
    ) {
        if (!isAutoPrintEnabled(shopRepository, printEvent)) {
            return
        }
        val customData = buildCustomData(orderId, orderNo, orderType, printEvent, content, extra)
        val ticketId = TicketIdGenerator.generate()
        // Online and third-party new-order events always use "accept_online_order", confirm and
        // checkout events use the shop's print scene, and every other event gets an empty scene.
        val printScene = when (printEvent) {
            "accept_online_order",
            "thirdparty_new_order",
            "thirdparty_new_order_input",
            "new_order_self_delivery",
            "new_order_self_pick" -> "accept_online_order"

            "new_order_manual_confirm",
            "new_order_auto_confirm" -> getPrintScene(shopRepository)

            "checkout" -> getPrintScene(shopRepository)

            else -> ""
        }
        // Label-specific fields are set on a copy, so customData itself stays unchanged.
        val data = customData.copy(
            printScene = printScene,
            printerSn = printerSn,
            ticketId = ticketId,
            printType = "label",
            isAutoPrint = true
        )
        // trySend does not suspend; if the channel cannot take the job, it is not queued and the
        // result is only logged.
        val sent = WebSocketManager.instance.retryPrintChannel.trySend(data).isSuccess
        AppLogger.log(
            "Print",
            mapOf(
                "func" to "orderAutoPrint",
                "msg" to "label retryPrintChannel.trySend($sent)",
                "customData" to data
            )
        )
    }
}
