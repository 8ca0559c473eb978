/*
 * Shows a modal dialog for cancelling an order whenever the caller's isShow state is true. It
 * offers three fixed reasons and a free-text last option. The selection is an index into two
 * parallel lists: translated display texts and stable keys. Focusing the text field selects the
 * last option and, after a short delay, scrolls the action buttons into view. Confirm is enabled
 * only for a fixed reason, or for the last option with non-empty text; it then hides the dialog
 * and passes the text and key to onConfirmClick.
 */
package dialog2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.Image
import com.fensaren.module_common.R
import app.ext.clickableNoIndication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.common.util.StringResourceUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.AppTextField
import ui.common.CommonDivider
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * isShow belongs to the caller: the dialog only sets it to false, on dismiss, on the "no" button
 * and on confirm. onConfirmClick receives the reason text first and its key second.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun showCancelOrderDialog(
    isShow: MutableState<Boolean>,
    onConfirmClick: (String, String) -> Unit,
) {
    // Remembered outside the isShow check, so one requester lives across showings. It is attached
    // to the action buttons and triggered from the text field's focus handler.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // 取消订单
    if (isShow.value) {
        // Created inside the isShow block, so it is rebuilt each time the dialog reopens and
        // translations are resolved once per showing. Its order must match reason_keys index for
        // index, and the last entry is the one rendered as a text field.
        val reasons = remember {
            listOf(
                StringResourceUtils.getTranslatedString(R.string.cancel_reason_dont_wanna_eat),
                StringResourceUtils.getTranslatedString(R.string.cancel_reason_serving_too_long),
                StringResourceUtils.getTranslatedString(R.string.cancel_reason_order_wrong),
                StringResourceUtils.getTranslatedString(R.string.other_reason),
            )
        }
        // Stable keys passed to onConfirmClick, taken at the same index as the selected display
        // text.
        val reason_keys = remember {
            listOf(
                "dont_wanna_eat",
                "serving_too_long",
                "order_wrong",
                "other",
            )
        }
        // -1 means no option is selected, which keeps the confirm button disabled. It resets to -1
        // on every reopen because it is remembered inside the isShow block.
        val selectedIndex = remember {
            mutableStateOf(-1)
        }
        // Typed text for the last option. Selecting a fixed reason does not clear it; only the
        // clear icon or reopening the dialog does.
        val inputReason = remember {
            mutableStateOf("")
        }
        // usePlatformDefaultWidth = false lets the fixed 398 dp width below take effect instead of
        // the platform's default dialog width.
        Dialog(
            onDismissRequest = {
                isShow.value = false
            }, properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Clipping comes before background, so the white fill follows the rounded dialog
            // shape.
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .height(449.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(top = 40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.cancel_order),
                    style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
                )
                Spacer(Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.uber_cancel_reason),
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .fillMaxWidth(),
                    style = AppTypography.subtitleStyle().copy(color = AppColors2.textPrimary())
                )
                // Used both as the gap above the first option and as the spacing between options.
                val spation = 12.dp
                Column(
                    modifier = Modifier
                        .padding(start = 40.dp, top = spation, end = 40.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(spation),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each reason gets a 46 dp box whose border turns to the selected color when
                    // its index equals selectedIndex.
                    reasons.forEachIndexed { index, reason ->
                        val isSelected = selectedIndex.value == index
                        // Index captured for the click and focus callbacks below.
                        val current = index
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .border(
                                    width = 1.dp,
                                    color = if (isSelected) {
                                        AppColors2.selectedColor()
                                    } else {
                                        AppColors2.borderColor()
                                    },
                                    shape = AppShapes.optionShape()
                                )
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // Read here so both fixed-option taps and the IME action can hide the
                            // keyboard and drop focus.
                            val focusManager = LocalFocusManager.current
                            val keyboardController = LocalSoftwareKeyboardController.current
                            // 最后一个选项为输入框
                            if (index == reasons.size - 1) {
                                // Scope tied to this option's composition, used for the delayed
                                // scroll.
                                val scope = rememberCoroutineScope()
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusEvent { focusState ->
                                            println("isFo: ${focusState.isFocused}")
                                            // Each focus event that reports focused launches its
                                            // own coroutine, so several events in a row start
                                            // several delayed scrolls.
                                            if (focusState.isFocused) {
                                                // 延迟后将按钮滚动到可见区域
                                                scope.launch {
                                                    delay(250)
                                                    bringIntoViewRequester.bringIntoView()
                                                }
                                            }
                                        }
                                ) {
                                    // Input is capped at 100 characters. A 99-character value is
                                    // stored as is. A pasted 150-character value keeps only its
                                    // first 100. Exactly 100 goes through substring and yields the
                                    // same 100.
                                    AppTextField(
                                        value = inputReason.value,
                                        onValueChange = { changeValue ->
                                            if (changeValue.length < 100) {
                                                inputReason.value = changeValue
                                            } else {
                                                inputReason.value =
                                                    changeValue.substring(0, 100)
                                            }
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .onFocusChanged { focusState ->
                                                // 处理状态切换选中该项
                                                if (focusState.isFocused) {
                                                    // Focus only selects this option and never deselects
                                                    // it, so losing focus leaves the last option
                                                    // selected.
                                                    selectedIndex.value = current
                                                }
                                            }
                                            .wrapContentHeight(),
                                        placeholder = if (isSelected) "" else reason,
                                        textStyle = AppTypography.bodyStyle()
                                            .copy(color = AppColors2.textPrimary()),
                                        keyboardOptions = KeyboardOptions(
                                            capitalization = KeyboardCapitalization.Sentences,
                                            imeAction = ImeAction.Done,
                                        ),
                                        keyboardActions = KeyboardActions(onAny = {
                                            keyboardController?.hide()
                                            focusManager.clearFocus()
                                        }),
                                    )
                                    //清除
                                    if (inputReason.value.isNotEmpty()) {
                                        // The clear icon appears only with non-empty text.
                                        // Clearing keeps the last option selected, which disables
                                        // confirm until new text is typed.
                                        Image(
                                            painter = painterResource(R.drawable.ic_clear),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(top = 2.dp)
                                                .size(16.dp)
                                                .clickableNoIndication {
                                                    // Empties the text without touching the selection.
                                                    inputReason.value = ""
                                                })
                                    }
                                }
                            } else {
                                // Tapping toggles the option: an unselected one becomes selected,
                                // and a selected one goes back to -1. In both cases the keyboard
                                // is hidden and focus cleared, so the text field stops editing.
                                Text(
                                    text = reason,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickableNoIndication {
                                            // isSelected comes from the current composition, so
                                            // the toggle compares against the state when this
                                            // option was last drawn.
                                            if (!isSelected) {
                                                selectedIndex.value = current
                                            } else {
                                                selectedIndex.value = -1
                                            }
                                            keyboardController?.hide()
                                            focusManager.clearFocus()
                                        },
                                    style = AppTypography
                                        .bodyStyle()
                                        .copy(
                                            color =
                                                if (current == selectedIndex.value) AppColors2.selectedColor()
                                                else AppColors2.textPrimary(),
                                        )
                                )
                            }
                        }
                    }
                }

                // Divider between the options and the buttons, with 24 dp of space on each side.
                CommonDivider(
                    modifier = Modifier.padding(vertical = 24.dp),
                    color = AppColors2.dividerColor()
                )
                // The requester is attached here, so focusing the text field scrolls this button
                // row into view.
                DialogActionButtons(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .bringIntoViewRequester(bringIntoViewRequester),
                    cancelTextRes = R.string.common_no,
                    textRes = R.string.close_order,
                    enabled =
                        selectedIndex.value >= 0 && selectedIndex.value != reasons.size - 1
                                || (selectedIndex.value == (reasons.size - 1) && inputReason.value.isNotEmpty()),
                    onCancel = {
                        isShow.value = false
                    },
                    onClick = {
                        if (selectedIndex.value in reasons.indices) {
                            // The index check rejects -1, so confirm does nothing with no
                            // selection even if called. The dialog is hidden before the callback
                            // runs.
                            isShow.value = false
                            // For a fixed option, the translated display text is passed. For the
                            // last option, the typed text is passed. For example, index 3 with
                            // "too cold" gives ("too cold", "other"), and index 1 gives the
                            // serving-too-long text with "serving_too_long".
                            onConfirmClick(
                                if (selectedIndex.value == reasons.size - 1) {
                                    inputReason.value
                                } else {
                                    reasons[selectedIndex.value]
                                },
                                reason_keys[selectedIndex.value],
                            )
                        }
                    },
                )
                // Bottom margin below the buttons inside the fixed-height dialog.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
