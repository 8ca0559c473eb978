package com.fensaren.app.checkout.dialog2

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_home.R
import ui.common.commonDialog

/**
 * A batch settlement started on the settlement page failed: tells why until the user dismisses it.
 * [reasonType] is the code the shift view model reports the failed terminal with (1 terminal not
 * connected, 2 bar tabs not closed, 3 pre-authorised orders not queried, 4 capture failed, 5 no
 * transaction).
 */
@Composable
fun BatchSettlementErrorDialog(reasonType: Int, onDismiss: () -> Unit) {
    val reason = when (reasonType) {
        1 -> R.string.settlement_pax_device_not_connected
        2 -> R.string.settlement_bar_tab_order_not_closed
        3 -> R.string.settlement_fail_to_query_pre_authorized_orders
        4 -> R.string.settlement_fail_to_order_capture_exception
        5 -> R.string.settlement_no_transaction
        else -> R.string.settlement_error_message
    }
    commonDialog(
        visible = true,
        title = stringResource(R.string.payment_settlement_fail),
        message = stringResource(reason),
        onConfirm = onDismiss,
        onCancel = onDismiss,
        onDismissRequest = onDismiss,
    )
}
