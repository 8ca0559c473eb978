/*
 * Shows a start-shift dialog with a title, the signed-in user's nickname, a live clock, an amount
 * readout and a calculator keypad. Whether the dialog shows is set by the view model's
 * create-shift state. The amount text and the keypad both read the view model's
 * calculatorOutputState, so they show the same model. A coroutine started when the composable
 * enters composition refreshes the clock string once a second through formatNow, and it is
 * cancelled when the composable leaves. Pressing OK on the keypad clears the create-shift state
 * and then calls setOpenFlag(true).
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.calculator.CalculatorKeys
import app.calculator.keyboard.CalculatorInputController
import app.calculator.keyboard.CommonCalculatorView
import app.common.util.PriceFormatter
import app.format.TimezoneDateManager
import app.settings.ShopSettingsState
import com.fensaren.data.user.model.User
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog

@Composable
fun CurrentShiftDialogView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares that ShiftViewModel with other composables under the same owner that read the same
    // flags.
    val shiftViewModel: ShiftViewModel = viewModel()
    // Current time, in 12- or 24-hour format as configured, refreshed every second
    var timeText by remember { mutableStateOf(formatNow()) }
    // Keyed on Unit, the effect starts once each time this composable enters composition and is
    // not restarted on recomposition, so only one ticking job runs per appearance.
    DisposableEffect(Unit) {
        // GlobalScope is not tied to the composition, so the cancel in onDispose is the only thing
        // that stops this loop. Each write to timeText is a state write, which recomposes the
        // clock Text.
        val job = GlobalScope.launch {
            // The first wait comes before the first update because timeText already holds
            // formatNow() from remember, so the first refresh happens one second after start.
            delay(1000)
            while (true) {
                timeText = formatNow()
                delay(1000)
            }
        }
        // Without this cancel, the endless loop would keep running and writing the state after the
        // dialog has left composition.
        onDispose { job.cancel() }
    }
    // Visible only while the create-shift flag is set; closing clears that flag but leaves the open flag
    // untouched.
    CommonCloseableDialog(
        modifier = Modifier.width(408.dp).heightIn(min = 402.dp, max = 454.dp),
        showDialog = shiftViewModel.getShowCreateShiftDialogState().value,
        onDismissRequest = { shiftViewModel.getShowCreateShiftDialogState().value = false }
    ) {
        Column(
            Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            val title = stringResource(R.string.shift_start_shift_dialog_title)
            Text(
                title, modifier = Modifier.wrapContentSize(),
                style = AppTypography.titleStyle().copy(color = AppColors.primaryTextColor()),
            )
            // SpaceBetween keeps the icon and name group at the start of the row and pushes the
            // clock to the end.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top

            ) {
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Image(painter = painterResource(id = R.drawable.ic_start_shift_staff_icon), contentDescription = null , modifier = Modifier.size(24.dp))
                    // If the user value is null, the Text shows an empty name. The 150dp cap, one
                    // line and ellipsis keep a long nickname from crowding the clock.
                    val user = ShopSettingsState.userFlow.value
                    Text(
                        user?.nickname ?: "", modifier = Modifier.widthIn(max=150.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.nameStyle().copy(color = AppColors.nameTextColor()),
                    )
                }
                Text(
                    timeText, style = AppTypography.timeStyle().copy(color = AppColors.timeTextColor()),
                )
            }
            // Amount display
            Box(
                Modifier.padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(1.dp, AppColors.borderColor(), AppShapes.inputShape())
                    .background(Color.White),

                contentAlignment = Alignment.Center,
            ) {


            // Leading currency sign + value text ('0' when empty)
                val value = shiftViewModel.calculatorOutputState.value.showText.value
                // For example, a showText of "12.5" is shown as the currency sign followed by
                // "12.5", and an empty showText is shown as the sign followed by "0".
                val display = if (value.isEmpty()) PriceFormatter.currencySign + "0" else PriceFormatter.currencySign + value

                Text(
                    display,
                    style = AppTypography.amountStyle().copy(color = AppColors.primaryTextColor()),
                )
            }
            Box(modifier = Modifier.padding(top = 24.dp).fillMaxWidth(), contentAlignment = Alignment.TopStart){
                // The amount box above shows the same calculator model.
                val st = shiftViewModel.calculatorOutputState.value
                CommonCalculatorView(
                    calculatorOutputModel = st,
                    calculatorHelper = CalculatorInputController().apply {
                        configureListeners {
                            // This listener runs only for the OK key. The order matters: the
                            // dialog is hidden first and the open flag is set after.
                            onOkClick {
                                // The calculator's action hides the dialog, since showDialog
                                // follows the create-shift flag, and then sets the open flag; a
                                // plain close only hides it.
                                shiftViewModel.getShowCreateShiftDialogState().value = false
                                shiftViewModel.setOpenFlag(true)
                            }
                        }
                    },
                    calculatorSpecialList = CalculatorKeys.getStartShiftKeys()
                )
            }



        }
    }
}

/**
 * Each call reads the current epoch millis and formats them through TimezoneDateManager.
 */
fun formatNow(): String {
    val millis = System.currentTimeMillis()
    // The 12-hour setting is checked on every call, so a change to it shows at the next one-second
    // tick without reopening the dialog.
    val pattern = if (TimezoneDateManager.isUse12HourClock()) "yyyy-MM-dd hh:mm:ss a" else "yyyy-MM-dd HH:mm:ss"
    return TimezoneDateManager.formatMillis(millis, pattern)
}
