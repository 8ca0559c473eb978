/*
 * Draws the more-actions menu and the customer-list dialog for one order, and works out the menu
 * flags from orderDetail again on each recomposition. The feedback and dismiss states belong to
 * the caller; the callbacks made here only ever set them to true.
 */
package milaNix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_crm.dialog.dialogShowCustomerList
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class OrderDetailShopCartViewContent(
    private val model: OrderDetailViewModel,
    private val feedbackState: MutableState<Boolean>,
    private val dismissMenuState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // allowAlter is false only when the order is a bar tab and barTabPreAuthPaying is true;
        // every other order, including a null detail, gets true.
        TableOrderDetailMoreActionMenu(
            model = model,
            allowAlter = (!(model.orderDetail.value
                .isBarTabOrder()) || (!(model.orderDetail.value.barTabPreAuthPaying()))),
            allowPreAuthSettle = model.orderDetail.value.isBarTabOrder(),
            barTabStatus = model.orderDetail.value?.bar_tab_info?.status,
            onPreAuth = BarTabPreAuthAction(model),
            openProvideFeedback = if (model.isCartEmpty) remember(feedbackState) { SetStateTrueAction(feedbackState) } else null,
            dismissDropdownMenu = remember(dismissMenuState) { SetStateTrueOnDismissAction(dismissMenuState) }
        )

        dialogShowCustomerList(
            searchKeyword = model.crmUserState.searchKeyword,
            navigateToNfcScan = ChooseCustomerNfcScanAction
        )
    }
}
