/*
 * Decides whether an external order should print a receipt or kitchen ticket on the current
 * device. Both public shouldPrint overloads first turn the configured mode and per-channel flags
 * into a resolved mode string and a resolved OrderPrintChannelSetting, then share
 * shouldPrintWithResolved. That step classifies the order from CustomData through
 * resolvePrintChannel and reads the matching channel flag. Orders classified as THIS_DEVICE always
 * print, while every other channel is blocked when the mode is this_device_only.
 */
package com.fensaren.export_db.entity

import util.BooleanUtils

/**
 * 打印范围判断：根据外部单来源与当前设备，判定是否应打印小票/后厨单。
 */
object OrderPrintChannelHelper {

    /**
     * 根据外部单来源与当前设备，判定是否应打印小票/后厨单。
     *
     * @param printRangeMode 全局打印范围模式
     * @param channelSetting 各渠道打印范围
     * @param legacyIsPrintOtherDeviceOrder 旧版 is_print_other_device_order
     * @param legacyIsPrintNotMerchantPlaceOrder 旧版 is_print_not_merchant_place_order
     * @param customData 订单扩展字段（order_source, operator_id, device_type, trigger_device_id, isInternalMessage 等）
     * @param currentUserId 当前用户 id（可为 null）
     * @param currentDeviceId 当前设备 id（与 trigger_device_id 比较）
     */
    fun shouldPrint(
        printRangeMode: String?,
        channelSetting: OrderPrintChannelSetting?,
        legacyIsPrintOtherDeviceOrder: Boolean,
        legacyIsPrintNotMerchantPlaceOrder: Boolean,
        customData: CustomData,
        currentUserId: String?,
        currentDeviceId: String,
    ): Boolean {
        // The legacy booleans go into both the mode and the channel resolution, so configurations
        // holding only the older flags still produce a mode and a full setting.
        val resolved = OrderPrintChannelSetting.resolvePrintRangeMode(
            printRangeMode,
            legacyIsPrintOtherDeviceOrder,
            legacyIsPrintNotMerchantPlaceOrder,
            channelSetting,
        )
        val resolvedSetting = OrderPrintChannelSetting.migrateFromLegacy(
            legacyIsPrintOtherDeviceOrder,
            legacyIsPrintNotMerchantPlaceOrder,
            channelSetting,
        )
        return shouldPrintWithResolved(resolved, resolvedSetting, customData, currentUserId, currentDeviceId)
    }

    /**
     * 后厨打印用的重载：从 KitchenSetting 读取 printRangeMode 与 printChannelSetting 后进行判定。
     */
    fun shouldPrint(
        kitchenSetting: KitchenSetting,
        customData: CustomData,
        currentUserId: String?,
        currentDeviceId: String,
    ): Boolean {
        // The kitchen path takes no legacy booleans; both mode and channels come only from
        // KitchenSetting.
        val resolved = OrderPrintChannelSetting.resolveKitchenPrintRangeMode(
            kitchenSetting.printRangeMode,
            kitchenSetting.printChannelSetting,
        )
        val resolvedSetting = OrderPrintChannelSetting.migrateKitchenPrintRangeFromLegacy(
            kitchenSetting.printChannelSetting,
        )
        return shouldPrintWithResolved(resolved, resolvedSetting, customData, currentUserId, currentDeviceId)
    }

    private fun shouldPrintWithResolved(
        resolvedMode: String,
        resolvedChannels: OrderPrintChannelSetting,
        customData: CustomData,
        currentUserId: String?,
        currentDeviceId: String,
    ): Boolean {
        // The channel is worked out first because THIS_DEVICE skips both the mode check and every
        // channel flag.
        val channel = resolvePrintChannel(customData, currentUserId, currentDeviceId)
        if (channel == OrderPrintChannel.THIS_DEVICE) return true
        // Only the exact string this_device_only blocks other channels; any other mode, including
        // an unrecognised one, falls through to the per-channel flags.
        if (resolvedMode == "this_device_only") return false
        return when (channel) {
            OrderPrintChannel.OTHER_POS -> resolvedChannels.isPrintOtherPosOrder
            OrderPrintChannel.KIOSK -> resolvedChannels.isPrintKioskOrder
            OrderPrintChannel.QR -> resolvedChannels.isPrintQrOrder
            OrderPrintChannel.ONLINE_ORDERING -> resolvedChannels.isPrintOnlineOrderingOrder
            OrderPrintChannel.MINI_PROGRAM -> resolvedChannels.isPrintMiniProgramOrder
            OrderPrintChannel.THIRD_PARTY_DELIVERY -> resolvedChannels.isPrintThirdPartyDeliveryOrder
            // This branch cannot be reached after the early return, but the when must cover every
            // enum value to compile as an expression.
            OrderPrintChannel.THIS_DEVICE -> true
        }
    }

    /**
     * 根据 customData 解析渠道。
     */
    fun resolvePrintChannel(
        customData: CustomData,
        currentUserId: String?,
        currentDeviceId: String,
    ): OrderPrintChannel {
        // Internal messages count as this device before order_source is looked at, so they always
        // print.
        if (BooleanUtils.isTrue(customData.isInternalMessage)) return OrderPrintChannel.THIS_DEVICE
        // A null order_source becomes empty and, like any unrecognised source, reaches the else
        // branch as THIS_DEVICE, so it prints whatever the settings say.
        val orderSource = customData.order_source ?: ""
        return when (orderSource) {
            "manual", "merchant" -> {
                // The order belongs to this device if its operator is the current user on a
                // tablet, or if a non-empty trigger device id equals currentDeviceId. For example,
                // operator u1 on device_type pos with trigger d9, seen on device d9, gives
                // THIS_DEVICE. The emptiness check stops an empty trigger id from matching an
                // empty device id. A null operator_id does match a null currentUserId.
                val isThisDevice =
                    (customData.operator_id == currentUserId && customData.device_type == "tablet") ||
                            (!customData.triggerDeviceId.isNullOrEmpty() && customData.triggerDeviceId == currentDeviceId)
                if (isThisDevice) OrderPrintChannel.THIS_DEVICE else OrderPrintChannel.OTHER_POS
            }

            "kiosk" -> OrderPrintChannel.KIOSK
            "e-menu" -> OrderPrintChannel.QR
            "online_ordering" -> OrderPrintChannel.ONLINE_ORDERING
            "applet", "h5" -> OrderPrintChannel.MINI_PROGRAM
            "thirdparty_sync" -> OrderPrintChannel.THIRD_PARTY_DELIVERY
            else -> OrderPrintChannel.THIS_DEVICE
        }
    }
}
