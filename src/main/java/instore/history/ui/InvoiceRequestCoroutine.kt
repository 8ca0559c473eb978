/*
 * Emits a reset event on the toast event flow, then builds an invoice request from the view
 * model's order detail and e-invoice setting and launches it through the activity-result launcher.
 * Each field is read from the view model's current state just before the launch.
 */
package instore.history.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import app.eventflow.ToastState
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import kotlinx.coroutines.CoroutineScope

internal class InvoiceRequestCoroutine(
    private val launcher: ManagedActivityResultLauncher<InvoiceRequestModel, InvoiceResultModel?>,
    private val model: OrderDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Emitting suspends this coroutine, so the launcher is called only after emit returns.
        ToastState.eventFlow.emit(EventModel("main_event_reset_first_resume"))
        // Null when no e-invoice setting is loaded; isSetupInvoicingInfoConfiguration below is then null too.
        val platform = model.eInvoiceSetting.value?.platform
        // crmUser may be null; only its user_id is passed on.
        val crmUser = model.orderDetail3.crm_user
        val orderId = model.orderDetail3.orderId
        // status is null when the order has no invoice info.
        val status = model.orderDetail3.invoice_info?.status
        val setupInvoicingInfoConfiguration =
            model.eInvoiceSetting.value?.isSetupInvoicingInfoConfiguration()
        // customer_id is null when the order has no CRM user; the order type is fixed to
        // dishesOrder.
        launcher.launch(
            InvoiceRequestModel(
                platform = platform,
                customer_id = crmUser?.user_id,
                order_id = orderId,
                order_type = "dishesOrder",
                status = status,
                isSetupInvoicingInfoConfiguration = setupInvoicingInfoConfiguration,
            ),
        )
    }
}
