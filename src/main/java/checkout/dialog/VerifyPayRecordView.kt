package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import ui.common.commonDialog

/**
 * The customer's online payments found for [phone]: confirming counts them toward the bill
 * ([onConfirm]), cancelling leaves them ([onCancel]).
 */
@Composable
fun VerifyPayRecordView(
    phone: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    commonDialog(
        visible = true,
        title = stringResource(R.string.common_order_record),
        message = phone,
        onConfirm = onConfirm,
        onCancel = onCancel,
        onDismissRequest = onCancel,
    )
}
