/*
 * Shows a delivery order's details as a fixed-width panel on the right, beside a dimmed area that
 * closes the activity when tapped. Nothing is drawn until the view model's load state is
 * Completed. The invoice action starts an invoice flow through an activity-result contract using
 * the platform, customer, order id and invoice status held by the view model, and a result flagged
 * for direct printing prints the order. Refund and urge actions go straight to the view model.
 */
package orderdetailpage

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.EventModel
import app.eventflow.ToastState
import app.ext.clickableNoIndication
import app.order_detail.ui.DetailContentView
import app.order_detail.ui.DetailTitleBarView
import cancelorder.dialog.CancelPrepareOrderDialog
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailActivity
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import kotlinx.coroutines.launch
import theme.AppColors2

@Composable
fun DeliveryOrderDetailPage(activity: DeliveryOrderDetailActivity) {
    val model: DeliveryOrderDetailViewModel = viewModel()
    // Returns before any remember call, so the launcher and scope exist only once loading has
    // completed; any other state leaves the page empty.
    if (model.loadState.value != LoadState.Completed) return

    // A null result, or one whose isPrintDirectly is not true, does nothing.
    val launcher = rememberLauncherForActivityResult(InvoiceResultContract(), onResult = {
        if (it?.isPrintDirectly == true) model.printOrder()
    })

    val cs = rememberCoroutineScope()

    val invoice: () -> Unit = {
        cs.launch {
            // emit suspends inside the same coroutine, so the invoice screen is launched only
            // after this event has been emitted.
            ToastState.eventFlow.emit(EventModel("main_event_reset_first_resume"))

            // Every value below is read with safe calls, so a missing setting or order still
            // launches the request with those fields null.
            val setting = model.eInvoiceSetting.value
            val p = setting?.platform
            val orderModel = model.orderDetailState.value
            val uid = orderModel?.crm_user?.user_id
            val oid = orderModel?.orderId
            // 发票状态
            val status = orderModel?.invoice_info?.status
            val enableInvoicingConf = setting?.isSetupInvoicingInfoConfiguration()
            // The order type is fixed as "delivery" for this page.
            launcher.launch(InvoiceRequestModel(platform = p, customer_id = uid, order_id = oid, order_type = "delivery", status = status,
                isSetupInvoicingInfoConfiguration = enableInvoicingConf))
        }
    }

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1 with fill true gives the mask all width left after the 348 dp panel.
        Spacer(Modifier.weight(1f, true).fillMaxHeight().background(AppColors2.maskColor()).clickableNoIndication {
            activity.finish()
        })
        Scaffold(modifier = Modifier.fillMaxHeight().width(348.dp).background(Color.White), topBar = {
            DetailTitleBarView(
                model,
                onInvoiceClick = if (model.isInvoicingEnabled()) invoice else null,
                onRefundClick = {
                    model.orderDetailState.value?.let { model.checkRefundAllowed(it) }
                },
                onUrgeClick = {
                    model.urge()
                }
            )
        }, bottomBar = {
        }) { p ->
            DetailContentView(model, p)
        }
    }

    CancelPrepareOrderDialog()
}
