/*
 * When flag is true, uploads business data for the id start and the current shop. It then shows a
 * success or failure toast and reloads shifts either way. When flag is false, it only passes end,
 * start and the loading flags to ShiftViewModel.applyDateFilter.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.module_home.R
import kotlinx.coroutines.delay
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

suspend fun uploadFileCoroutine(
    flag: Boolean,
    isInitialized: Boolean,
    shiftViewModel: ShiftViewModel,
    start: String,
    end: String,
    isLoading: Boolean
) {
    if (flag) {
        if (isInitialized) {
            // The loading toast appears only once initialized, matching the wait loop further
            // down.
            ToastUtil.showLoading(R.string.end_upload)
        }
        var isSubmitting = true
        val uploadResult = shiftViewModel.changeScheduleRepository.businessDataUpload(
            mapOf("id" to start, "shop_id" to ShopUtil.getShopId(shiftViewModel.shopRepository))
        )

        // Success and failure are checked separately on the same Result; exactly one of the two
        // holds, so one toast and one reload happen.
        uploadResult.onSuccess {
            isSubmitting = false
            ToastUtil.showSuccess(R.string.end_upload_successful)
            shiftViewModel.reloadShifts(isInitialized)
        }
        uploadResult.exceptionOrNull()?.let {
            isSubmitting = false
            ToastUtil.showFailure(R.string.end_not_uploaded)
            shiftViewModel.reloadShifts(isInitialized)
        }

        if (isInitialized) {
            while (isSubmitting) {
                ToastUtil.showLoading(R.string.end_upload)
                delay(1500)
            }
        }

    } else {
        ShiftViewModel.applyDateFilter(
            shiftViewModel,
            end,
            start,
            isLoading,
            isInitialized
        )
    }
}
