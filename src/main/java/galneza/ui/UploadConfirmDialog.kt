/*
 * Shows a confirmation dialog whose visibility follows ShiftViewModel's processing flag and whose
 * message is its status text. Confirming starts the business data upload. Confirm, cancel and
 * dismiss all clear the flag, which hides the dialog.
 */
package galneza.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import ui.common.commonDialog

/**
 * 上传确认对话框
 */
@Composable
fun UploadConfirmDialog() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the flag set
    // elsewhere on that instance controls this dialog.
    val shiftViewModel: ShiftViewModel = viewModel()

    // 对话框状态
    val showDialog = shiftViewModel.isProcessing()
    val title = stringResource(R.string.end_upload_business_data)
    // The status text may be null; the message falls back to an empty string through orEmpty.
    val content = shiftViewModel.getStatusText()
    val cancel = stringResource(R.string.common_cancel)

    commonDialog(
        visible = showDialog,
        title = title,
        message = content.orEmpty(),
        confirmText = stringResource(R.string.end_upload),
        cancelText = cancel,
        onConfirm = {// 点击确认按钮的处理
            shiftViewModel.uploadBusinessData()

            shiftViewModel.setProcessing(false)
        },
        onDismissRequest = { // 点击取消按钮的处理
            shiftViewModel.setProcessing(false)
        },
        onCancel = {
            shiftViewModel.setProcessing(false)
        }
    )
}
