/*
 * Turns platform service status event strings into a flag saved through DralaRelUserManager.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.dralarel.api.DralaRelUserManager

class DeliveryPollStatusCollector(val scope: CoroutineScope): FlowCollector<String>{
    override suspend fun emit(value: String) {
        // "normal" saves false and "abnormal" saves true, so the stored flag is true only after
        // the abnormal status. Any other string saves nothing and keeps the previous value.
        when (value){
            "event_platform_service_status_normal" -> {
                DralaRelUserManager.savePlatformStatus(false)
            }
            "event_platform_service_status_abnormal" -> {
                DralaRelUserManager.savePlatformStatus(true)
            }
        }
    }
}
