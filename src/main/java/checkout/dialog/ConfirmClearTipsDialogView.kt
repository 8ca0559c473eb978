/*
 * Shows a modal overlay that asks the user to confirm clearing the tips, drawn only while the
 * shared BillViewModel reports it as shown. A tap on the dimmed backdrop or on Cancel only resets
 * that flag. Confirm resets it and then runs the clear-tips action the view model currently holds.
 * The dialog keeps no state of its own, so other code opens it by setting the flag on the same
 * view model.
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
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
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

object ConfirmClearTipsDialogView {
    @JvmStatic
    @Composable
    fun showConfirmClearTipsDialog() {
        // viewModel() returns the BillViewModel scoped to the nearest ViewModelStoreOwner, so the
        // flag and the action are shared with other composables under that owner.
        val viewModel = viewModel<BillViewModel>()
        // Nothing is composed unless the flag reads true here, so the overlay adds no layout or
        // click handling while hidden.
        if (viewModel.isConfirmClearTipsShown()) {
            // The full-screen scrim catches every tap outside the card and dismisses without
            // clearing anything.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors2.scrim())
                    .clickableNoIndication { viewModel.setConfirmClearTipsShown(false) },
                contentAlignment = Alignment.Center,
            ) {
                // Consumes clicks so they don't reach the dismissing background
                Box(
                    modifier = Modifier
                        .width(395.dp)
                        .sizeIn(maxHeight = 450.dp)
                        .clip(AppShapes.dialogShape())
                        .background(Color.White)
                        .clickableNoIndication { },
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // The 40dp padding applies on all four sides inside the card, which is 395dp
                    // wide and at most 450dp tall.
                    Column(
                        modifier = Modifier.padding(40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // contentDescription is null, so accessibility services treat the icon as
                        // decorative.
                        Image(
                            painter = painterResource(id = R.drawable.ic_cancel_order),
                            contentDescription = null
                        )
                        Text(
                            text = stringResource(id = R.string.tips_will_be_cleared),
                            modifier = Modifier.padding(top = 12.dp),
                            textAlign = TextAlign.Center,
                            style = AppTypography
                                .body()
                                .copy(color = AppColors2.textPrimary()),
                        )
                        // Both buttons take weight 1f and split the row's width equally; their 6dp
                        // end and start paddings leave a 12dp gap between them.
                        Row(
                            modifier = Modifier
                                .padding(top = 40.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            SecondaryActionButton(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .weight(1f),
                                text = stringResource(R.string.common_cancel),
                            ) {
                                // Cancel only hides the dialog, and the tips stay as they were.
                                viewModel.setConfirmClearTipsShown(false)
                            }
                            PrimaryActionButton(
                                modifier = Modifier
                                    .padding(start = 6.dp)
                                    .weight(1f),
                                text = stringResource(R.string.common_confirm)
                            ) {
                                // The flag is reset before the action runs, so the dialog closes
                                // even when no action is set.
                                viewModel.setConfirmClearTipsShown(false)
                                // clearTipsAction() may return null; the safe call then skips the
                                // invocation, and Confirm acts like Cancel.
                                viewModel.clearTipsAction()?.invoke()
                            }
                        }
                    }
                }
            }
        }
    }
}
