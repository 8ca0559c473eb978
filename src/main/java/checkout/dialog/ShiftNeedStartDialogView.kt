/*
 * Shows a modal prompt asking the user to start a shift before checking out, visible only while
 * BillViewModel reports the dialog flag as set. Tapping the dimmed backdrop just clears that flag.
 * The action button instead calls updateShiftNeedStart(false), then launches a coroutine that
 * navigates to the main route and afterwards emits a named event on the shared EventFlowHolder
 * flow.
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
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.EventModel
import app.ext.clickableNoIndication as clickableNoIndicationDefault
import app.ext.emitAndAwait
import app.router.RouterMainNavigation
import app.schedule.EventFlowHolder
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@Composable
fun ShiftNeedStartDialogView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares state with any other composable under that owner that reads or sets the dialog flag.
    val mBillViewModel = viewModel<BillViewModel>()
    // This scope belongs to the whole composable, not to the if-branch below, so work launched
    // from the button is not cancelled just because the dialog stops being shown.
    val coroutineScope = rememberCoroutineScope()

    // 需要先开班的提示对话框
    if (mBillViewModel.isShiftNeedStartDialogVisible()) {
        // The full-screen scrim handles outside taps: any tap that reaches it hides the dialog
        // without touching the shift-needed state.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.dialogScrim())
                .clickableNoIndicationDefault(onClick = {
                    mBillViewModel.setShiftNeedStartDialogVisible(false)
                }),
            contentAlignment = Alignment.Center
        ) {
            // The card is 395dp wide with its height capped at 450dp. Its empty click handler
            // consumes taps on the card, so they never fall through to the scrim and dismiss the
            // dialog.
            Box(
                modifier = Modifier
                    .width(395.dp)
                    .sizeIn(maxHeight = 450.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .clickableNoIndicationDefault(onClick = {}),
                contentAlignment = Alignment.TopEnd
            ) {
                Column(
                    modifier = Modifier.padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_cancel_order),
                        contentDescription = null
                    )

                    Text(
                        text = stringResource(id = R.string.tips_check_out_after_shift),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.titleStyle().copy(
                            color = AppColors.textPrimary(),
                        ),
                        textAlign = TextAlign.Center
                    )

                    Text(
                        text = stringResource(id = R.string.tips_performance_accurately_recorded),
                        modifier = Modifier.padding(top = 16.dp),
                        style = AppTypography.bodyStyle().copy(
                            color = AppColors.textSecondary(),
                        ),
                        textAlign = TextAlign.Center
                    )

                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Unlike the scrim, this button does not call
                        // setShiftNeedStartDialogVisible. It clears the shift-needed state and
                        // leaves the page jump to the coroutine.
                        ActionButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(id = R.string.start_shift),
                            onClick = {
                                mBillViewModel.updateShiftNeedStart(false)
                                coroutineScope.launch {
                                    jumpShiftPageEffect()
                                }
                            }
                        )
                    }
                }

            }
        }
    }
}

/**
 * Navigation to the main route is requested first, and the "event_jump_shift_page" event is
 * emitted only after that call returns. The event carries only its name, so collectors on
 * EventFlowHolder.eventFlow must match on that exact string.
 */
private suspend fun jumpShiftPageEffect(){
    RouterMainNavigation.navigateToMain()
    EventFlowHolder.eventFlow.emitAndAwait(
        EventModel("event_jump_shift_page")
    )
}
