package checkout.dialog

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.AppConfig
import com.fensaren.module_checkout.ui.view.CouponDialog
import com.fensaren.module_checkout.view_model.BillViewModel

object CouponSelectDialogView {
    @JvmStatic
    @Composable
    fun showCouponSelectDialog() {
        val viewModel = viewModel<BillViewModel>()
        // Nothing is composed until couponDialogShown() is true.
        if (viewModel.couponDialogShown().value) {
            // A null state passes null coupons to the dialog.
            val couponListState = viewModel.userCouponState()
            // On use, the selection is set, the dialog hidden and the change flagged before
            // refreshBill runs for the current region.
            CouponDialog(
                coupons = couponListState?.value,
                currentlySelectedCoupon = viewModel.currentCoupon(),
                onSelect =  { viewModel.isCouponSelectable(coupon = it) },
                onUseClick = {
                    viewModel.setSelectedCoupon(null)
                    viewModel.setSelectedCoupon(it)
                    viewModel.couponDialogShown().value = false
                    viewModel.setCouponChanged(true)
                    viewModel.refreshBill(AppConfig.regionCode)
                },
                onCancel = { viewModel.couponDialogShown().value = false }
            )
        }
    }
}
