/*
 * Reacts to service-status events by updating isSearching and persisting the status through
 * VeltaLiaUserUtil, where the saved value true means abnormal. Other or null events are ignored.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.model.EventModel
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class VeltaLiaServiceStatusCollector(
    private val scope: CoroutineScope,
    private val fragment: DeliveryOrderListFragment
) : FlowCollector<EventModel?> {
    public override suspend fun emit(value: EventModel?) {
        when (value?.event) {
            "event_platform_service_status_normal" -> {
                // Searching is cleared only when the login check passes; otherwise it keeps its
                // prior value, but the normal status is still saved.
                if (fragment.orderListViewModel.checkPlatformLoginStatus())
                    fragment.orderListViewModel.isSearching = false
                VeltaLiaUserUtil.savePlatformServiceStatus(false)
            }

            "event_platform_service_status_abnormal" -> {
                fragment.orderListViewModel.isSearching = true
                VeltaLiaUserUtil.savePlatformServiceStatus(true)
            }
        }
    }
}
