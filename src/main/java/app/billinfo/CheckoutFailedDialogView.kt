/*
 * Shows a modal "checkout failed" dialog whenever the shared BillViewModel reports it visible. A
 * full-screen mask blocks the screen behind it. On top sits a white card with an icon, a title,
 * the view model's failure message and, if the view model has any, a scrolling numbered list of
 * the failed items' spu_name. Its OK button is the only way to close the dialog: it runs the view
 * model's confirm handler and then clears the visibility flag.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

@Composable
fun CheckoutFailedDialogView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this dialog
    // shares its state with other composables that request BillViewModel in that scope.
    val billViewModel = viewModel<BillViewModel>()

    // The whole overlay, mask included, is composed only while this returns true; when it is false
    // nothing is drawn and nothing blocks input.
    if (billViewModel.isCheckoutFailedDialogVisible()) {
        // The mask fills the screen and draws above its siblings with zIndex 1. Its empty click
        // handler takes every tap so the content underneath cannot be touched, and tapping the
        // mask does not dismiss the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.dialogMask())
                .zIndex(1f)
                .clickableNoIndication {},
            contentAlignment = Alignment.Center
        ) {
            // The card is 395dp wide and at most 450dp tall. Its own empty click handler takes
            // taps inside the card, so they never reach the mask behind it.
            Box(
                modifier = Modifier
                    .width(395.dp)
                    .sizeIn(maxHeight = 450.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd
            ) {
                Column(
                    modifier = Modifier.padding(all = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The icon is decorative, so a null contentDescription keeps accessibility
                    // services from announcing it.
                    Image(painter = painterResource(id = R.drawable.ic_bill_checkout_failed), contentDescription = null)

                    Text(
                        text = stringResource(R.string.checkout_failed),
                        style = AppTypography.titleText().copy(color = AppColors.textPrimary()),
                        modifier = Modifier.padding(
                            top = 12.dp,
                            bottom = 16.dp
                        )
                    )

                    Text(
                        text = billViewModel.checkoutFailedMessage(),
                        style = AppTypography.bodyText().copy(color = AppColors.textSecondary())
                    )

                    // The list appears only for a non-null, non-empty result. errorDishesItems()
                    // is called again for the size and for each row, so it must return the same
                    // list throughout one composition for the !! below to hold.
                    if (!billViewModel.errorDishesItems().isNullOrEmpty()) {
                        // The list is capped at 80dp high and scrolls past that; the 100dp side
                        // padding is applied inside the rounded background.
                        LazyColumn(
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .fillMaxWidth()
                                .sizeIn(maxHeight = 80.dp)
                                .background(AppColors.listBackground(), AppShapes.roundedShape())
                                .padding(start = 100.dp, end = 100.dp, top = 10.dp, bottom = 10.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Rows are numbered from 1 with no space after the dot, so items A and
                            // B render as "1.A" and "2.B".
                            items(billViewModel.errorDishesItems()!!.size) { index ->
                                Text(
                                    "${index + 1}.${billViewModel.errorDishesItems()!![index].spu_name}",
                                    style = AppTypography.itemText()
                                        .copy(color = AppColors.textPrimary())
                                )
                            }
                        }
                    }

                    Box(
                        modifier = Modifier
                            .padding(top = 24.dp)
                            .fillMaxWidth()
                            .height(40.dp)
                            .background(AppColors.buttonBackground(), AppShapes.roundedShape())
                            .clickableNoIndication {
                                // The confirm handler runs while the dialog is still flagged
                                // visible, and only then is the flag cleared.
                                billViewModel.onCheckoutFailedConfirm()
                                billViewModel.setCheckoutFailedDialogVisible(false)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.common_ok),
                            style = AppTypography.buttonText().copy(color = Color.White)
                        )
                    }
                }
            }
        }
    }
}
