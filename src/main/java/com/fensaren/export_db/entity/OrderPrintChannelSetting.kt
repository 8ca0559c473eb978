/*
 * Holds per-channel order print switches, each read and written by Gson under a short key and
 * defaulting to true, and converts between them and two older boolean flags. Migration keeps any
 * stored setting. Otherwise it copies the "not merchant place" flag to every channel except other
 * POS. Mode resolution uses a stored mode only when a channel setting also exists. toLegacyFlags
 * goes the other way, joining the five non-POS channels with AND.
 */
package com.fensaren.export_db.entity

import com.google.gson.annotations.SerializedName

data class OrderPrintChannelSetting(
    @SerializedName("other_pos") val isPrintOtherPosOrder: Boolean = true,
    @SerializedName("kiosk") val isPrintKioskOrder: Boolean = true,
    @SerializedName("qr") val isPrintQrOrder: Boolean = true,
    @SerializedName("online_ordering") val isPrintOnlineOrderingOrder: Boolean = true,
    @SerializedName("mini_program") val isPrintMiniProgramOrder: Boolean = true,
    @SerializedName("third_party_delivery") val isPrintThirdPartyDeliveryOrder: Boolean = true,
) {
    /**
     * Returns true when at least one of the six channels prints, so a setting with every switch
     * off gives false.
     */
    fun hasAnyChannelEnabled(): Boolean {
        return isPrintOtherPosOrder ||
            isPrintKioskOrder ||
            isPrintQrOrder ||
            isPrintOnlineOrderingOrder ||
            isPrintMiniProgramOrder ||
            isPrintThirdPartyDeliveryOrder
    }

    fun isAllEnabled(): Boolean {
        return isPrintOtherPosOrder &&
            isPrintKioskOrder &&
            isPrintQrOrder &&
            isPrintOnlineOrderingOrder &&
            isPrintMiniProgramOrder &&
            isPrintThirdPartyDeliveryOrder
    }

    fun isPrintOnlineAndMiniProgramOrder(): Boolean {
        return isPrintOnlineOrderingOrder && isPrintMiniProgramOrder
    }

    /**
     * Only the "other_channels" mode needs an enabled channel, so any other string passes. For
     * example, "other_channels" with all six switches false returns false.
     */
    fun isValidForPrintRangeMode(printRangeMode: String): Boolean {
        return printRangeMode != "other_channels" || hasAnyChannelEnabled()
    }

    companion object {
        fun allEnabled(): OrderPrintChannelSetting {
            return OrderPrintChannelSetting()
        }

        fun migrateFromLegacy(
            isPrintOtherDeviceOrder: Boolean,
            isPrintNotMerchantPlaceOrder: Boolean,
            existing: OrderPrintChannelSetting?,
        ): OrderPrintChannelSetting {
            // A stored setting always wins over the legacy flags, so running the migration again
            // changes nothing.
            if (existing != null) {
                return existing
            }
            // Example: isPrintOtherDeviceOrder true and isPrintNotMerchantPlaceOrder false give
            // other POS true and the other five channels false.
            return OrderPrintChannelSetting(
                isPrintOtherPosOrder = isPrintOtherDeviceOrder,
                isPrintKioskOrder = isPrintNotMerchantPlaceOrder,
                isPrintQrOrder = isPrintNotMerchantPlaceOrder,
                isPrintOnlineOrderingOrder = isPrintNotMerchantPlaceOrder,
                isPrintMiniProgramOrder = isPrintNotMerchantPlaceOrder,
                isPrintThirdPartyDeliveryOrder = isPrintNotMerchantPlaceOrder,
            )
        }

        fun migrateKitchenPrintRangeFromLegacy(existing: OrderPrintChannelSetting?): OrderPrintChannelSetting {
            // A null setting becomes all channels enabled, the same as the constructor defaults.
            return existing ?: allEnabled()
        }

        fun resolveKitchenPrintRangeMode(
            printRangeMode: String?,
            printChannelSetting: OrderPrintChannelSetting?,
        ): String {
            // The stored mode is kept only when a channel setting exists and the mode is neither
            // null nor blank. Otherwise the result is always "other_channels".
            val effectiveMode = if (printChannelSetting != null && !printRangeMode.isNullOrBlank()) {
                printRangeMode
            } else {
                "other_channels"
            }
            return effectiveMode
        }

        fun resolvePrintRangeMode(
            printRangeMode: String?,
            isPrintOtherDeviceOrder: Boolean,
            isPrintNotMerchantPlaceOrder: Boolean,
            printChannelSetting: OrderPrintChannelSetting? = null,
        ): String {
            // Uses the same rule for keeping the stored mode, but the fallback depends only on
            // isPrintOtherDeviceOrder. For example, a null mode with that flag false gives
            // "this_device_only".
            val effectiveMode = if (printChannelSetting != null && !printRangeMode.isNullOrBlank()) {
                printRangeMode
            } else if (isPrintOtherDeviceOrder) {
                "other_channels"
            } else {
                "this_device_only"
            }
            return effectiveMode
        }

        fun toLegacyFlags(
            printRangeMode: String,
            channelSetting: OrderPrintChannelSetting,
        ): Pair<Boolean, Boolean> {
            // "this_device_only" maps to both flags false, whatever the channel switches hold.
            if (printRangeMode == "this_device_only") {
                return Pair(false, false)
            }

            // True only when all five non-POS channels are on, so turning off one of them makes
            // the flag false for every channel after a later migration.
            val isPrintNotMerchantPlaceOrder =
                channelSetting.isPrintKioskOrder &&
                    channelSetting.isPrintQrOrder &&
                    channelSetting.isPrintOnlineOrderingOrder &&
                    channelSetting.isPrintMiniProgramOrder &&
                    channelSetting.isPrintThirdPartyDeliveryOrder
            return Pair(channelSetting.isPrintOtherPosOrder, isPrintNotMerchantPlaceOrder)
        }
    }
}
