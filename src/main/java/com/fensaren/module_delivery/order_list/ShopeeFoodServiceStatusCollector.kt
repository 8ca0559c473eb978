/*
 * Reacts to service status events from the flow by changing the order list's searching flag and
 * saving the platform status. Values must be EventModel or null; null events and unmatched event
 * names leave everything unchanged.
 */
package com.fensaren.module_delivery.order_list

import app.cache2.AppCache
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.model.EventModel
import app.cookie.ShopeeUserUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShopeeFoodServiceStatusCollector(
    private val scope: CoroutineScope,
    private val delegate: DeliveryOrderListFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A non-null value of any other type throws ClassCastException here.
        val event = value as EventModel?
        when (event?.event) {
            "event_platform_service_status_normal" -> {
                // Searching is only turned off while the platform login is still valid
                if (delegate.orderListViewModel.checkPlatformLoginStatus()) {
                    delegate.orderListViewModel.isSearching = false
                }
                // Saved whether or not the login check passed, so the normal status is always
                // recorded for this event.
                ShopeeUserUtil.savePlatformStatus(false)
            }

            "event_platform_service_status_abnormal" -> {
                // An abnormal status turns searching on unconditionally, without the login check
                // used for the normal case.
                delegate.orderListViewModel.isSearching = true
                ShopeeUserUtil.savePlatformStatus(true)
                // Also stored as a boolean in the app cache, alongside the status saved just
                // above.
                AppCache.saveBool(
                    Utils.getApp(),
                    "preference_key_platform_status_shopee",
                    true
                )
            }
            else -> {
            }
        }
    }
}
