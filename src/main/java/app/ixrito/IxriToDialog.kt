/*
 * Builds the end-of-shift screen: a closeable dialog with the selected shift, an optional
 * expected-cash row, an actual-cash field, an over/short row and a calculator keypad whose OK key
 * calls endShift. Every composable here fetches the same IxriToViewModel and ShiftViewModel
 * through viewModel(), so they share one state: showEndShiftDialog, selectedShift, the entered
 * amount, differenceAmount and endShiftSucceeded. Once endShiftSucceeded turns true,
 * EndShiftSuccessDialog shows a confirmation that the user can leave only through its buttons.
 * Each button clears endShiftSucceeded first, so the confirmation is gone on the next
 * recomposition whatever else the button does.
 */
package app.ixrito

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.analytics.PinLoginEventTracker
import app.calculator.CalculatorKeys
import app.calculator.keyboard.CalculatorInputController
import app.calculator.keyboard.CommonCalculatorView
import app.common.util.PriceFormatter
import app.eventflow.ToastState
import app.ext.clickableNoIndication
import app.router.RouterMainNavigation
import app.schedule.filter.ShiftInfo
import app.settings.ShopSettingsState
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import kotlin.math.abs

/**
 * Shows the shift-ended confirmation with up to three actions: lock the screen or log out, keep
 * working, or print the shift.
 */
@Composable
fun EndShiftSuccessDialog() {
    val model = viewModel<IxriToViewModel>()
    val shiftVm = viewModel<ShiftViewModel>()
    // employFlag is true when ongoingShiftsState holds false. It decides whether the lock/logout
    // button appears and which of the other buttons is drawn filled.
    val employFlag = !shiftVm.ongoingShiftsState.value
    val currentCo = rememberCoroutineScope()

    // The Dialog exists only while endShiftSucceeded is true, so setting it false in any handler
    // removes the dialog.
    if (model.endShiftSucceeded) {
        // Back press and outside taps are turned off, so the user must pick a button.
        // usePlatformDefaultWidth is false so the fixed 398dp column width applies.
        Dialog(
            onDismissRequest = {
                model.endShiftSucceeded = false
                model.endShiftSuccess()
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .background(Color.White, AppShapes.card())
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_end_shift_success),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp)
                )
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = stringResource(R.string.shift_ended),
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                Spacer(modifier = Modifier.size(34.dp))

                // Without employFlag this block is skipped, and "keep" becomes the first, filled
                // button.
                if (employFlag) {
                    // Lock the screen or log out, depending on the shop setting
                    Text(
                        text = stringResource(
                            if (ShopSettingsState.loadingFlow.value) R.string.shift_end_done_lock_screen else R.string.shift_end_done_logout
                        ),
                        modifier = Modifier
                            .height(40.dp)
                            .fillMaxWidth()
                            .background(AppColors2.primary(), AppShapes.button())
                            .wrapContentHeight(Alignment.CenterVertically)
                            .clickableNoIndication {
                                // The flag is cleared and the busy state reset before leaving, so
                                // the dialog does not reappear when the screen recomposes. This
                                // path does not call endShiftSuccess.
                                model.endShiftSucceeded = false
                                shiftVm.setBusy(false)
                                // The same loadingFlow value that chose the button label chooses
                                // the action here. When true, one coroutine navigates to main,
                                // then sends the "home" page event, then records the login-shown
                                // event, in that order. When false, the view model logs out.
                                if (ShopSettingsState.loadingFlow.value) {
                                    currentCo.launch {
                                        RouterMainNavigation.navigateToMain()
                                        ToastState.sendPageChangeEvent("home")
                                        PinLoginEventTracker.trackLoginShown()
                                    }
                                } else {
                                    model.logout()
                                }
                            },
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(
                            color = Color.White
                        )
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                }
                // When employFlag is false this is the primary action, so its fill and text
                // colours swap: primary background with white text instead of white background
                // with primary text.
                Text(
                    text = stringResource(R.string.shift_end_done_keep),
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .border(1.dp, AppColors2.primary(), AppShapes.button())
                        .background(
                            if (employFlag) Color.White else AppColors2.primary(),
                            AppShapes.button()
                        )
                        .wrapContentHeight(Alignment.CenterVertically)
                        .clickableNoIndication {
                            model.endShiftSucceeded = false
                            // Does the same as onDismissRequest, so keeping and dismissing leave
                            // the view models in the same state.
                            model.endShiftSuccess()
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = if (employFlag) AppColors2.primary() else Color.White
                    )
                )
                Spacer(modifier = Modifier.size(12.dp))
                Text(
                    text = stringResource(R.string.shift_end_done_print_shift), // Print shift
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .border(1.dp, AppColors2.primary(), AppShapes.button())
                        .wrapContentHeight(Alignment.CenterVertically)
                        .clickableNoIndication {
                            // Marks a shift submit and passes the selected shift's id for
                            // printing, or an empty string when no shift is selected, before
                            // closing the confirmation the same way as "keep".
                            shiftVm.shiftSubmitState.value = true
                            shiftVm.setShiftDate(model.selectedShift?.id ?: "")
                            model.endShiftSucceeded = false
                            model.endShiftSuccess()
                        },
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = AppColors2.primary()
                    )
                )
            }
        }
    }
}

@Composable
fun IxriToDialog() {
    val model = viewModel<IxriToViewModel>()
    val shiftVm = viewModel<ShiftViewModel>()
    // The dialog is bound to showEndShiftDialog. Dismissing only hides it and leaves the entered
    // amount in the view model. Height stays between 400 and 484 dp.
    CommonCloseableDialog(
        modifier = Modifier
            .width(408.dp)
            .heightIn(400.dp, 484.dp),
        showDialog = model.showEndShiftDialog,
        onDismissRequest = {
            model.showEndShiftDialog = false
        },
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val shiftInfo = model.selectedShift
            // The shift summary row is drawn only when a shift is selected.
            shiftInfo?.let { ShiftInfo(shiftInfo, true) }

            Spacer(modifier = Modifier.size(24.dp))

            // The expected-cash row, and the over/short row further down, are both shown only when
            // canSyncShifts() is false.
            if (!shiftVm.canSyncShifts()) {
                ViewAmount(
                    title = stringResource(R.string.shift_end_expect_cash), // Expect cash
                    money = PriceFormatter.formatWithCurrency(model.expectedAmount),
                    isEditable = false,
                    isHighlighted = false
                )
                Spacer(modifier = Modifier.size(26.dp))
            }
            // getInputAmount() returning -1 means nothing has been entered, which shows an empty
            // field. Otherwise the currency sign is put in front of getShowText(), for example "$"
            // and "12.50" give "$12.50". The text shown is built only from the view model.
            ViewAmount(
                title = stringResource(R.string.shift_end_actual_cash),
                money = if (model.getInputAmount() == -1L) "" else "${PriceFormatter.currencySign}${model.getShowText()}",
                onValueChange = {

                },
                isEditable = true,
                isHighlighted = false,
            )
            CommonDivider(
                modifier = Modifier
                    .padding(top = 14.dp)
                    .height(1.dp)
                    .fillMaxWidth(),
                color = AppColors2.divider()
            )
            if (!shiftVm.canSyncShifts()) {
                ViewDiff()
            }
            Spacer(modifier = Modifier.size(24.dp))
            // The calculator model comes from the view model, and the action key ends the shift
            // with the amount entered.
            val key = model.calculatorState.value
            // A new controller is built on every recomposition of this column. Its OK listener
            // calls endShift, which uses the amount held in the view model.
            val controller = CalculatorInputController().apply {
                configureListeners {
                    onOkClick {
                        model.endShift()
                    }
                }
            }
            CommonCalculatorView(key, controller, CalculatorKeys.getEndShiftKeys())
        }
    }

    // Composed beside the main dialog whatever the value of showEndShiftDialog, so the
    // confirmation can show after the main dialog is hidden.
    EndShiftSuccessDialog()
}

@Composable
fun ViewAmount(
    title: String,
    money: String,
    onValueChange: (String) -> Unit = {},
    isEditable: Boolean = false,
    isHighlighted: Boolean = false
) {
    // Each ViewAmount instance starts its own effect keyed on getShowText(). With two or three
    // rows on screen, updateDifference runs once per row whenever the text changes.
    val vm = viewModel<IxriToViewModel>()
    // The over/short figure follows the amount as it is typed.
    LaunchedEffect(vm.getShowText()) { vm.updateDifference() }

    val view = LocalView.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.wrapContentSize(),
            style = AppTypography.caption().copy(
                color = if (isHighlighted) AppColors2.textSecondary() else AppColors2.textPrimary()
            )
        )
        // Remembered across recompositions and created for read-only rows too, though only the
        // editable field attaches it.
        val focusRequester = remember { FocusRequester() }
        if (isEditable) {
            // Rebuilt from money on every composition, with the cursor at the end. For example,
            // "$12.50" gives the selection TextRange(6).
            var textFieldValue = TextFieldValue(
                text = money, // 初始文本
                selection = TextRange(money.length)  // 设置初始光标位置
            )
            BasicTextField(
                value = textFieldValue,
                onValueChange = {
                    textFieldValue = it
                    onValueChange(it.text)
                },
                modifier = Modifier
                    .wrapContentSize()
                    .focusRequester(focusRequester)
                    .onFocusEvent { focusState ->
                        if (focusState.isFocused) {
                            // Opens the soft keyboard whenever the field gains focus, including
                            // the focus requested below.
                            KeyboardUtils.showSoftInput(view)
                        }
                    },
                textStyle = AppTypography.caption().copy(
                    color = AppColors2.textHint(),
                    textAlign = TextAlign.End
                ),
                singleLine = true,
                maxLines = 1,
                cursorBrush = SolidColor(AppColors2.primary()),
                decorationBox = { innerTextField -> innerTextField() }
            )

            // Keyed on Unit, so focus is requested once when the editable field enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        } else {
            // Read-only rows use the same colour rule as the title, so a highlighted row is drawn
            // entirely in the secondary text colour.
            Text(
                text = money,
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.caption().copy(
                    color = if (isHighlighted) AppColors2.textSecondary() else AppColors2.textPrimary()
                )
            )
        }

    }
}

@Composable
fun ViewDiff() {
    val vm = viewModel<IxriToViewModel>()
    // Shown only when there is a nonzero difference and a positive entered amount, so the -1
    // "nothing entered" value and an amount of 0 both hide it. A positive difference is labelled
    // over and a negative one short, and the row shows the magnitude. For example, -350 shows the
    // short label with formatWithCurrency(350).
    if (vm.differenceAmount != 0L && vm.getInputAmount() > 0) {
        val resId = if (vm.differenceAmount > 0) R.string.shift_end_over else R.string.shift_end_short
        val title = stringResource(resId)

        Spacer(modifier = Modifier.size(14.dp))
        ViewAmount(
            title,
            PriceFormatter.formatWithCurrency(abs(vm.differenceAmount)),
            isEditable = false,
            isHighlighted = true
        )

    }
}
