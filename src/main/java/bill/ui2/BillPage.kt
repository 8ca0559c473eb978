/*
 * Builds the bill checkout screen as a title bar stacked above a content row, with a top layer
 * emitted beside that stack. The title bar gets its `BillViewModel` from `viewModel()` and reads
 * its orders, title, completion flag and settings-dialog state. System back and the arrow icon
 * follow the same rule: if the view model asks for an order check and any order is still
 * "created", the orders go to `cancelOrders` and the page stays open. Otherwise the activity
 * finishes.
 */
package bill.ui2

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.BillInfoView
import app.billinfo.BillPageTopLayerView
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.ui.view.BillOperationView3_0
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun BillTitleView() {
    // The cast throws if the composition's context is not an `Activity`.
    val activity = LocalContext.current as Activity
    // `viewModel()` returns the instance kept by the nearest `ViewModelStoreOwner`, so
    // recompositions reuse the same view model.
    val vm: BillViewModel = viewModel()
    
    // Orders still in "created" state are handed to the view model instead of closing the page.
    BackHandler {
        // When no check is needed, back goes straight to `finish`. For example, with two orders
        // where one is "created", both are passed on and the page stays open.
        if (vm.needsOrderCheck()) {
            val orders = vm.orders()
            if (orders.any { it.status == "created" }) {
                // The whole list is passed, not only the "created" orders. The flag marks the call
                // as coming from a back action.
                vm.cancelOrders(orders, isFromPageClickBack = true)
                return@BackHandler
            }
        }
        activity.finish()
    }

    // Every bill is paid and the checkout completed (the paid page's button): the page closes.
    if (vm.checkoutCompleted.value) {
        // Reading `.value` makes this recompose when completion changes. `LaunchedEffect(Unit)`
        // runs once while this branch stays composed, so `finish` is not repeated on each
        // recomposition.
        LaunchedEffect(Unit) { activity.finish() }
    }
    
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)
        .background(AppColors.barBackground()), contentAlignment = Alignment.CenterEnd) {
        Row(modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.barBackground()), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_common_arrow_back3_0),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 20.dp, end = 10.dp)
                    .size(36.dp)
                    .clickableNoIndication {
                        // This duplicates the `BackHandler` logic so that the arrow and system
                        // back behave alike. Change both together.
                        if (vm.needsOrderCheck()) {
                            val orders = vm.orders()
                            if (orders.any { it.status == "created" }) {
                                vm.cancelOrders(orders, isFromPageClickBack = true)
                                return@clickableNoIndication
                            }
                        }
                        activity.finish()
                    }
            )
            val pageTitle = vm.pageTitle()
            // An empty view-model title falls back to the default checkout string.
            val computedTitle = if (pageTitle.isEmpty()) stringResource(R.string.bill_checkout) else pageTitle
            Text(
                text = computedTitle,
                style = AppTypography.titleStyle(),
                color = Color.White,
                modifier = Modifier.weight(1f)
            )
            Image(
                painter = painterResource(R.drawable.ic_bill_setting3_0),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 20.dp)
                    .size(36.dp)
                    .clickableNoIndication {
                        // This only sets the view model's visibility state. Nothing here sets it
                        // back to false.
                        vm.billSettingDialogVisible().value = true
                    }
            )
        }
    }
}

@Composable
fun BillContentView() {
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        BillInfoView()
        BillOperationView3_0()
    }
}
@Composable
fun BillPage() {
    Column(Modifier.fillMaxSize().background(AppColors.pageBackground()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BillTitleView()
        BillContentView()
    }
    // This is called outside the `Column`, so it is a sibling of that stack in the caller's layout
    // rather than a part of it.
    BillPageTopLayerView()
}
