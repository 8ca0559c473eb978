/*
 * Shows a floating notice in the top-end corner while an auto batch settlement error is flagged,
 * and lets the user defer it or deal with it. The error flag comes from a ShiftViewModel, and
 * AccountMenuState's settlement visibility decides which buttons appear: a later/handle pair when
 * it is set, a single OK button otherwise. Every button clears the shift view model's error flag,
 * and clearing it is what removes the notice. The later and OK paths also set NewHomeViewModel's
 * dismissed flag; the handle path instead opens the shift detail and emits an event on
 * ToastState's event flow.
 */
package app.payment.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.eventflow.ToastState
import app.ext.clickableNoIndication
import app.ext.emitAndAwait
import app.ext.clickableNoIndicationPreventQuick
import app.home.navigation.AttendanceNavigator
import app.navigation.account.AccountMenuState
import com.fensaren.module_checkout.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_home.new_ui.NewHomeViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun AutoBatchSettlementErrorDialog() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the flags
    // written below are the same ones other composables under that owner read.
    val shiftViewModel: ShiftViewModel = viewModel()
    val newHomeViewModel: NewHomeViewModel = viewModel()

    // The dialog is composed only while the auto batch settlement error flag is set, so each
    // button hides it by clearing that flag. Nothing else here closes it.
    if (shiftViewModel.autoBatchSettlementError().value) {
        // The full-size Box only positions the card. Aligning the Surface to TopEnd puts it in the
        // top-right corner, and the Box has no background, so whatever lies beneath stays visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The Surface supplies the elevation shadow. The Column clips to the same dialog shape
            // again so its white background stays inside the rounded corners.
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.TopEnd),
                elevation = 8.dp,
                shape = AppShapes.dialogShape(),
            ) {
                // The width is fixed at 324dp and the padding is applied after it, so the content
                // area is 324 - 2*24 = 276dp wide.
                Column(
                    modifier = Modifier
                        .width(324.dp)
                        .clip(AppShapes.dialogShape())
                        .background(Color.White)
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = stringResource(R.string.settlement_auto_settlement_error1),
                        style = AppTypography.messageText()
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // This flag is read at composition time to choose the buttons. When it is
                        // on, the user gets a later and a handle button; when it is off, only the
                        // OK button.
                        if (AccountMenuState.settlementVisible.value) {
                            // The later button records the dismissal on the home view model and
                            // clears the error flag. It hides the notice without navigating
                            // anywhere.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1F)
                                    .clip(AppShapes.buttonShape())
                                    .clickableNoIndication {
                                        newHomeViewModel.settlementErrorDismissed().value = true
                                        shiftViewModel.autoBatchSettlementError().value = false
                                    }
                                    .background(Color.White)
                                    .border(1.dp, AppColors2.primaryColor(), AppShapes.buttonShape()),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.settlement_later),
                                    style = AppTypography.buttonText().copy(
                                        color = AppColors2.primaryColor()
                                    )
                                )
                            }
                            // The two buttons share the row by equal weight. 276dp minus this 12dp
                            // gap leaves 264dp, so each button is 132dp wide.
                            Spacer(modifier = Modifier.width(12.dp))
                            // The handle button clears the error flag, opens the shift detail with
                            // true, and emits the handled event. Unlike the later path, it does
                            // not set settlementErrorDismissed.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1F)
                                    .clip(AppShapes.buttonShape())
                                    .background(AppColors2.primaryColor())
                                    .clickableNoIndication {
                                        shiftViewModel.autoBatchSettlementError().value = false
                                        AttendanceNavigator.openShiftDetail(true)
                                        // The event is launched in the view model's scope, not a
                                        // composition scope. Once the error flag is cleared this
                                        // composable leaves composition, and a scope tied to it
                                        // would be cancelled before emitAndAwait finished.
                                        newHomeViewModel.viewModelScope.launch {
                                            ToastState.eventFlow.emitAndAwait(
                                                EventModel("main_event_auto_batch_settlement_error_dealed")
                                            )
                                        }
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.settlement_handle),
                                    style = AppTypography.buttonText().copy(
                                        color = Color.White
                                    )
                                )
                            }
                        } else {
                            // This button appears only when the settlement entry is hidden. It
                            // makes the same two writes as the later button, in the opposite
                            // order, and uses the PreventQuick click modifier instead of
                            // clickableNoIndication.
                            Box(
                                modifier = Modifier
                                    .height(32.dp)
                                    .weight(1F)
                                    .clip(AppShapes.buttonShape())
                                    .background(AppColors2.primaryColor())
                                    .clickableNoIndicationPreventQuick {
                                        shiftViewModel.autoBatchSettlementError().value = false
                                        newHomeViewModel.settlementErrorDismissed().value = true
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // The label is a literal string, while every other text in the
                                // dialog comes from string resources.
                                Text(
                                    text = "OK",
                                    style = AppTypography.buttonText().copy(
                                        color = Color.White
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
