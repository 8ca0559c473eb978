/*
 * Shows the coupon picker for the bill while couponDialogShown is true, and loads the customer's
 * coupons when the picker appears. Confirming stores the chosen coupon, closes the picker, marks
 * the bill changed and refreshes it for the configured region. Dismissing only closes the picker.
 */
package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.AppConfig
import com.fensaren.module_checkout.ui.view.CouponDialog
import com.fensaren.module_checkout.view_model.BillViewModel

object CouponSelectDialogView {
    @JvmStatic
    @Composable
    fun showCouponSelectDialog() {
        val viewModel = viewModel<BillViewModel>()
        if (viewModel.couponDialogShown.value) {
            // The customer's coupons are asked for each time the dialog opens.
            LaunchedEffect(Unit) { viewModel.loadUserCoupons() }
            // The list shows as empty until the loaded coupons arrive, because a null state value
            // becomes an empty list.
            val couponListState = viewModel.userCouponState()
            // On confirm, the selection is set to null and then to the chosen coupon. The bill is
            // marked changed and refreshed only after the new coupon is in place.
            CouponDialog(
                couponList = couponListState.value.orEmpty(),
                model = viewModel.currentCoupon.value,
                isCanSelect =  { viewModel.isCouponSelectable(coupon = it) },
                onConfirm = {
                    viewModel.setSelectedCoupon(null)
                    viewModel.setSelectedCoupon(it)
                    viewModel.couponDialogShown.value = false
                    viewModel.setBillChanged(true)
                    viewModel.refreshBill(AppConfig.getRegionCode())
                },
                onDismissRequest = { viewModel.couponDialogShown.value = false }
            )
        }
    }
}
