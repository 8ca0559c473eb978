/*
 * Builds one shop's runtime configuration from cached JSON strings keyed by name, and rejects any
 * cache that does not belong to the signed-in user's shop and supplier. createFromValues parses
 * the shop and full-setting entries first and checks them against the user. Only then does it
 * parse the shop and company settings, so a mismatch fails before the rest is read. Every failed
 * check throws IllegalArgumentException with a short reason.
 */
package com.fensaren.module_common.utils

import com.google.gson.Gson
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.user.model.UserInfo

data class RuntimeConfigSnapshot(
    val shop: ShopModelItem,
    val setting: ShopSettingModel,
    val full: ShopFullSettingModel,
    val company: CompanySettingModel
) {
    companion object SnapshotFactory {

        private val gson = Gson()

        /**
         * An absent key and a null value both raise "Missing cache". JSON that Gson turns into
         * null, such as an empty string, raises "Invalid cache". Malformed JSON lets Gson's own
         * exception through.
         */
        private fun <T : Any> parseCache(map: Map<String, String?>, key: String, type: Class<T>): T {
            val json = requireNotNull(map[key]) { "Missing cache: $key" }
            return requireNotNull(gson.fromJson(json, type)) { "Invalid cache: $key" }
        }

        fun createFromValues(values: Map<String, String?>, user: UserInfo): RuntimeConfigSnapshot {
            val shop = parseCache(values, "shop", ShopModelItem::class.java)
            val full = parseCache(values, "shop_full_setting", ShopFullSettingModel::class.java)

            // A blank user shopId fails even when both cached ids are blank too, so an empty id
            // never counts as a match.
            require(!user.user.shopId.isNullOrBlank() && shop.shopId == user.user.shopId && full.shop_id == shop.shopId) {
                "Cached shop mismatch"
            }

            require(!user.user.supplierId.isNullOrBlank() && shop.supplierId == user.user.supplierId) {
                "Cached company mismatch"
            }

            // The owner marker is optional; when present it must equal supplierId/shopId, for
            // example "S1/42".
            require(
                values["runtime_config_owner"] == null ||
                    values["runtime_config_owner"] == "${shop.supplierId}/${shop.shopId}"
            ) {
                "Incomplete shop switch"
            }

            // Checked before shop_setting is parsed, so a missing currency is reported even when
            // that entry is absent too.
            require(full.operate_setting != null && !full.payment_setting?.currency_setting?.currency.isNullOrBlank()) {
                "Missing operational/payment configuration"
            }

            val setting = parseCache(values, "shop_setting", ShopSettingModel::class.java)

            require(setting.setting != null) {
                "Missing order configuration"
            }

            return RuntimeConfigSnapshot(
                shop = shop,
                setting = setting,
                full = full,
                company = parseCache(values, "company_setting", CompanySettingModel::class.java)
            )
        }
    }
}
