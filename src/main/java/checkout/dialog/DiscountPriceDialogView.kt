/*
 * Shows a modal discount dialog over a dimmed full-screen overlay whenever BillViewModel reports
 * it visible. The view keeps no state of its own: it reads visibility and the discount amount from
 * the view model on each recomposition, and every way of closing it writes visibility back as
 * false. The overlay, the cancel icon and the delete button each close the dialog, and only the
 * delete button also removes the discount.
 */
package checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun DiscountPriceDialogView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares its state with any other composable that requests BillViewModel under that owner.
    val viewModel: BillViewModel = viewModel()
    // When this is false nothing is composed, so no overlay sits over the screen to catch its
    // touches.
    if (viewModel.isDiscountPriceDialogVisible()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.overlay())
                .clickableNoIndication {
                    // A tap on the dim area outside the card dismisses the dialog and leaves the
                    // discount in place.
                    viewModel.setDiscountPriceDialogVisible(false)
                },
            contentAlignment = Alignment.Center
        ) {
            // The card has a fixed 398 dp width and takes its height from its content, and TopEnd
            // alignment puts the cancel icon in its top-right corner.
            Box(
                modifier = Modifier
                    .width(398.dp)
                    .clip(AppShapes.dialog())
                    .background(Color.White)
                    // Consumes clicks so they don't reach the dismissing overlay
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_bill_dialog_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 24.dp, end = 24.dp)
                        .clickableNoIndication {
                            // This only hides the dialog, and the discount stays applied.
                            viewModel.setDiscountPriceDialogVisible(false)
                        }
                )
                Column(
                    modifier = Modifier.padding(40.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.bill_discount),
                        style = AppTypography.headline().copy(color = AppColors2.primaryText()),
                        textAlign = TextAlign.Center
                    )
                    // Only the start corners are rounded, and the delete button's own clip shapes
                    // the end of the row.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                AppColors2.discountBackground(),
                                RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the amount all the width the 40 dp delete button
                        // leaves, which pushes the button to the row's end; the formatted amount
                        // is prefixed with a minus sign, so a formatted value X is shown as -X.
                        Text(
                            modifier = Modifier.padding(start = 16.dp)
                                .weight(1f),
                            text = "-${PriceFormatter.formatWithCurrency(viewModel.discountAmount())}",
                            style = AppTypography.amount().copy(color = AppColors2.primaryText())
                        )
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(AppShapes.small())
                                .background(AppColors2.deleteButton())
                                .clickableNoIndication {
                                    // Visibility is cleared first, so the dialog hides in the same
                                    // click that removes the discount.
                                    viewModel.setDiscountPriceDialogVisible(false)
                                    viewModel.deleteDiscount()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_bill_discount_price_delete),
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        }
    }
}
