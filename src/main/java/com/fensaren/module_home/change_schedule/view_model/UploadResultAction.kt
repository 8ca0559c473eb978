/*
 * Callback for an upload outcome. It clears the shared isSubmitting reference and shows a success
 * or failure toast. It then hands the outcome, with end and the loading flags, to
 * ShiftViewModel.applyFilter.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.module_home.R
import kotlin.jvm.internal.Ref
import app.common.util.ToastUtil

class UploadResultAction(
    private val isSubmitting: Ref.BooleanRef,
    private val shiftViewModel: ShiftViewModel,
    private val end: String,
    private val isInitialized: Boolean,
    private val isLoading: Boolean
) : (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        // Clearing the shared flag first lets any code polling this reference stop waiting.
        isSubmitting.element = false
        if (isSuccess) {
            ToastUtil.showSuccess(R.string.end_upload_successful)
        } else {
            ToastUtil.showFailure(R.string.end_not_uploaded)
        }
        ShiftViewModel.applyFilter(
            shiftViewModel,
            end,
            isSuccess,
            isInitialized,
            isLoading
        )
    }
}
