/*
 * Shows a modal saying no shift is running, so cash cannot be paid in or out yet. It is drawn only
 * while the cash box view model reports the shift as not open. Tapping the dimmed backdrop clears
 * that flag and hides the modal, while the white card absorbs its own taps. The start shift button
 * also clears the flag, then, in a coroutine, navigates to the main screen and emits an event
 * asking for the shift page.
 */
package app.cashbox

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
import androidx.compose.runtime.rememberCoroutineScope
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
import app.ext.emitAndAwait
import app.router.RouterMainNavigation
import app.schedule.EventFlowHolder
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@Composable
fun ShiftHasNotStartedDialogView() {
    // viewModel() resolves the instance from the current ViewModelStoreOwner, so callers in the
    // same owner share one view model and its shift flag.
    val viewModel: CashBoxViewModel = viewModel()
    // Remembered outside the if block, so work launched from the button keeps running after the
    // click hides the dialog.
    val coroutineScope = rememberCoroutineScope()
    // Nothing is drawn unless the view model reports that no shift is open.
    if(viewModel.isShiftNotOpen()) {
        // Full-screen backdrop: a click outside the card dismisses the dialog by clearing the
        // flag, without starting a shift.
        Box(modifier = Modifier.fillMaxSize().background(AppColors2.background()).clickableNoIndication(onClick = { viewModel.setShiftNotOpen(false) }),
            contentAlignment = Alignment.Center
        ) {
            // Swallows clicks so tapping the dialog body does not dismiss it
            Box(
                modifier = Modifier.width(395.dp).sizeIn(maxHeight = 450.dp).clip(AppShapes.dialog()).background(Color.White).clickableNoIndication(onClick = NoOpAction),
                contentAlignment = Alignment.TopEnd
            ) {
                // Card content is a 395dp-wide box capped at 450dp tall, padded 40dp and stacked
                // from the top, centered horizontally.
                Column(
                    modifier = Modifier.padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Decorative icon; a null contentDescription keeps accessibility services from
                    // announcing it.
                    Image(
                        painter = painterResource(R.drawable.ic_cancel_order),
                        contentDescription = null,
                    )

                    // Both texts are center-aligned so wrapped lines stay centered under the icon.
                    Text(
                        text = stringResource(R.string.shift_no_ongoing_shifts),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.title()
                            .copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )

                    Text(
                        text = stringResource(R.string.shift_unable_pay_inout_cash_yet),
                        modifier = Modifier.padding(top = 16.dp),
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                        textAlign = TextAlign.Center
                    )

                    Row(
                        modifier = Modifier.padding(top = 40.dp).fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Fills the row so the single button spans the card's inner width.
                        ActionButton(modifier = Modifier.fillMaxWidth(),
                            text = stringResource(R.string.start_shift),
                            onClick = {
                                viewModel.setShiftNotOpen(false)
                                coroutineScope.launch {
                                    // Main navigation is issued before the event, so the
                                    // shift-page request follows the return to the main route.
                                    RouterMainNavigation.navigateToMain()
                                    // Published on the shared EventFlowHolder flow, so whichever
                                    // collector handles event_jump_shift_page performs the jump.
                                    EventFlowHolder.eventFlow.emitAndAwait(
                                        EventModel("event_jump_shift_page")
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
