/*
 * Runs the automatic daily batch settlement. When autoBatch is true, it loads the cached
 * auto-settlement setting into the view model. It then starts a view-model-scoped loop, stored in
 * SessionHolder, that wakes about once a minute. When the local clock reads 06:30, the loop calls
 * paramDownLoad and then settle on fresh PaxSiPayManager instances, using the shop id as refNo.
 * The loop ends on cancellation, when the activity finishes or is destroyed, or when the setting's
 * enable flag changes.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import calrira.pay.PaxSiPayManager
import app.print2.DataCacheUtil
import app.print2.SessionHolder

suspend fun autoBatchSettlementCoroutine(
    autoBatch: Boolean,
    shiftViewModel: ShiftViewModel,
    shopId: String,
    context: Activity
) {
    if (autoBatch) {

        shiftViewModel.autoBatchSettlementSettingState.value =
            DataCacheUtil.getAutoBatchSettlementSetting()!!

        // Cancelling the previous job before storing the new one keeps a single polling loop alive
        // across repeated calls.
        SessionHolder.value?.cancel()

        var isPrintAt630 = false

        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        var currentDate = Date()
        var currentTime = dateFormat.format(currentDate)

        SessionHolder.value = shiftViewModel.viewModelScope.launch {
            // The loop stops once the cached setting's enable flag no longer equals autoBatch.
            while (isActive && !context.isFinishing && !context.isDestroyed && shiftViewModel.autoBatchSettlementSettingState.value.enable == autoBatch) {
                currentDate = Date()
                // The flag is cleared only once the minute text changes, so a later poll still
                // reading 06:30 does not settle a second time.
                if (isPrintAt630 && (currentTime != dateFormat.format(currentDate))) isPrintAt630 = false
                currentTime = dateFormat.format(currentDate)
                if (!isPrintAt630 && (currentTime == "06:30")) {
                    isPrintAt630 = true
                    if (shiftViewModel.autoBatchSettlementSettingState.value.enable) {
                        PaxSiPayManager().paramDownLoad(context, uiScope = shiftViewModel.viewModelScope, refNo = shopId)
                        PaxSiPayManager().settle(context, uiScope = shiftViewModel.viewModelScope, refNo = shopId)
                    }
                }

                delay(60000)
            }
        }


    }
}
