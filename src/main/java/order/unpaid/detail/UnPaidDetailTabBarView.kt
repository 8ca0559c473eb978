/*
 * Draws the bottom bar of an unpaid order's detail screen, reading the order from the screen's
 * OrderDetailViewModel. A status title sits on the left and up to three outlined buttons sit on
 * the right: cancel, print and urge. Print always shows. Cancel and urge show only when their
 * callback is passed and the order's fields allow them. Because the order is read during
 * composition, the title and buttons follow the view model's current orderDetail3.
 */
package order.unpaid.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun UnPaidDetailTabBarView(
    onCancel: (() -> Unit)? = null,
    onPrint: () -> Unit = {},
    onUrge: (() -> Unit)? = null
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this bar
    // reads the same order detail as other composables under that owner.
    val orderDetailViewModel: OrderDetailViewModel = viewModel()
    val orderDetail = orderDetailViewModel.orderDetail3

    // Without an order id the status is taken from the first sub-order
    val isSubmitted = if (orderDetail.orderId.isBlank()) {
        orderDetail.subOrders?.getOrNull(0)?.status == "UNPAID"
    } else {
        orderDetail.status == "UNPAID"
    }

    val title = if (isSubmitted) {
        stringResource(id = R.string.order_status_unpaid)
    } else {
        stringResource(id = R.string.order_status_toConfirm)
    }

    // The title and the button row are both children of one fixed-height Box, pinned to its start
    // and end edges and vertically centred.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(AppColors2.background)
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .align(Alignment.CenterStart),
            color = AppColors2.text,
            style = AppTypography.body
        )
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel checks the top-level status even when the order id is blank, unlike the title
            // logic above.
            onCancel?.let {
                if (orderDetail.status != "CANCELLED") {
                    val paymentMethod = orderDetail.payment?.payment_method
                    // A missing payment or payment_method gives null, which is not "online", so
                    // the cancel button still shows; only an exact "online" hides it.
                    if (paymentMethod != "online") {
                        Button(
                            onClick = it,
                            modifier = Modifier.size(63.dp, 26.dp),
                            elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
                            shape = AppShapes.button,
                            border = BorderStroke(1.dp, AppColors2.border),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                                contentColor = AppColors2.buttonText
                            ),
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                            content = TabBarSingletons.cancelButton
                        )

                        // The gap is emitted only together with the cancel button, so the print
                        // button has no leading space when cancel is hidden.
                        Spacer(modifier = Modifier.width(12.dp))
                    }
                }
            }

            // Print has no condition; with the default empty onPrint it still renders but does
            // nothing when tapped.
            Button(
                onClick = onPrint,
                modifier = Modifier.size(63.dp, 26.dp),
                elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
                shape = AppShapes.button,
                border = BorderStroke(1.dp, AppColors2.border),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = AppColors2.buttonText
                ),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                content = TabBarSingletons.printButton
            )

            onUrge?.let {
                // Only an explicit false shows the urge button: a null flag, a null is_urge or
                // true all hide it.
                if (orderDetail.flag?.is_urge == false) {
                    // This gap sits before the urge button and inside its condition, so print has
                    // no trailing space when urge is hidden.
                    Spacer(modifier = Modifier.width(12.dp))

                    // Urge is 53dp wide, narrower than the 63dp cancel and print buttons.
                    Button(
                        onClick = it,
                        modifier = Modifier.size(53.dp, 26.dp),
                        elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
                        shape = AppShapes.button,
                        border = BorderStroke(1.dp, AppColors2.border),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Transparent,
                            contentColor = AppColors2.buttonText
                        ),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                        content = TabBarSingletons.urgeButton
                    )
                }
            }
        }
    }
}
