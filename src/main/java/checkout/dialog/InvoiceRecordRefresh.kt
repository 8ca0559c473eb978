package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import ui.common.commonDialog

/**
 * After a payment that asks for an e-invoice: the checkout record is refreshed once as the
 * dialog opens ([onRefresh], it may carry the invoice already), then the cashier issues the
 * e-invoice ([onLaunch], the invoice screen) or goes on without one ([onDismiss]).
 */
@Composable
fun InvoiceRecordRefresh(
    onLaunch: () -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    LaunchedEffect(Unit) { onRefresh() }
    commonDialog(
        visible = true,
        title = stringResource(R.string.e_invoice_e_invoice),
        message = stringResource(R.string.e_invoice_process_application),
        onConfirm = onLaunch,
        onCancel = onDismiss,
        onDismissRequest = onDismiss,
    )
}
