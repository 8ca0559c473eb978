package topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_order_list.R
import flowlayout.FlowLayout
import theme.colorTextPrimary
import theme.textStyleBody
import ui.common.SecondaryActionButton

/**
 * The head of an in-store order's detail panel: the order (table or pick-up code, and id) and its
 * operations: refund ([onInvoiceClick], which asks first when the order's e-invoice was voided),
 * reprinting its checkout receipts (only when it has pay records), cancelling it (none for bar tab
 * orders: [onClickCancel] null) and its e-invoice ([onClickSmsReceipt]).
 */
@Composable
fun OrderDetailTopBar(
    orderDetail: OrderDetailModel,
    onInvoiceClick: () -> Unit,
    showPrintIcon: Boolean,
    onClickPrint: () -> Unit,
    onClickCancel: (() -> Unit)?,
    onClickSmsReceipt: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val table = orderDetail.table?.table_num?.takeIf { it.isNotEmpty() } ?: orderDetail.pickUpCode.orEmpty()
        Text(
            text = listOf(table, orderDetail.orderId).filter { it.isNotEmpty() }.joinToString(" · "),
            style = textStyleBody().copy(color = colorTextPrimary()),
        )
        // The buttons wrap onto a second row where the detail panel is too narrow for them all.
        FlowLayout(modifier = Modifier.fillMaxWidth(), horizontalSpacing = 8.dp, verticalSpacing = 8.dp) {
            SecondaryActionButton(text = stringResource(R.string.order_refund), size = ButtonSize.Small, onClick = onInvoiceClick)
            if (showPrintIcon) {
                SecondaryActionButton(text = stringResource(R.string.common_print), size = ButtonSize.Small, onClick = onClickPrint)
            }
            if (onClickCancel != null) {
                SecondaryActionButton(text = stringResource(R.string.cancel_order), size = ButtonSize.Small, onClick = onClickCancel)
            }
            SecondaryActionButton(text = stringResource(R.string.e_invoice_e_invoice), size = ButtonSize.Small, onClick = onClickSmsReceipt)
        }
    }
}
