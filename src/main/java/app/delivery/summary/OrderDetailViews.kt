package app.delivery.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import com.fensaren.data.delivery.common.model.ext.getsSpecOptionsName
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDashDivider

/**
 * The parts of a delivery order's detail that the fee-v1 layout draws: one dish line and the
 * payment summary.
 */
object OrderDetailViews {

    /**
     * One dish of the order: quantity and name, then its spec and options and its remark, each
     * only when present.
     */
    @Composable
    fun SubDishView(item: DishesItemInfoItemModel) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text(
                    text = "${item.quantity}x",
                    style = AppTypography.bodyText().copy(color = AppColors.textPrimary()),
                    modifier = Modifier.width(40.dp)
                )
                Text(
                    text = item.name,
                    style = AppTypography.bodyText().copy(color = AppColors.textPrimary()),
                    modifier = Modifier.weight(1f)
                )
            }
            val spec = item.getsSpecOptionsName()
            if (spec.isNotBlank()) {
                Text(
                    text = spec,
                    style = AppTypography.bodyText().copy(color = AppColors2.secondaryTextColor()),
                    modifier = Modifier.padding(start = 40.dp)
                )
            }
            item.remark?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = AppTypography.bodyText().copy(color = AppColors2.secondaryTextColor()),
                    modifier = Modifier.padding(start = 40.dp)
                )
            }
        }
    }

    /**
     * The payment summary of the loaded order: dishes, delivery and packing fees (each only when
     * not zero) and the total, which always shows. Nothing is drawn while no order is loaded.
     */
    @Composable
    fun OtherDetailView() {
        val viewModel = viewModel<DeliveryOrderDetailViewModel>()
        viewModel.orderDetailState.value?.let {
            Column(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                CommonDashDivider()
                Text(
                    stringResource(R.string.payment_info),
                    style = AppTypography.sectionTitleStyle().copy(color = AppColors2.headingTextColor())
                )
                DishItemView(
                    stringResource(R.string.new_fee_product_amount),
                    PriceFormatter.formatWithCurrency(it.fare.dishes_total_pre_tax)
                )
                if (it.fare.delivery_fee != 0L) {
                    DishItemView(
                        stringResource(R.string.print_delivery_fee),
                        PriceFormatter.formatWithCurrency(it.fare.delivery_fee)
                    )
                }
                if (it.fare.package_fee != 0L) {
                    DishItemView(
                        stringResource(R.string.print_packing_fee),
                        PriceFormatter.formatWithCurrency(it.fare.package_fee)
                    )
                }
                DishItemView(
                    stringResource(R.string.print_total_amount),
                    PriceFormatter.formatWithCurrency(it.fare.totalPrice)
                )
            }
        }
    }
}
