/*
 * Shows a modal dialog for cancelling an order, where the user picks one of three preset reasons
 * or types their own under the last option. The chosen index and the typed text are local Compose
 * state that drives the item borders, the text colours, the placeholder and whether the confirm
 * button is enabled. On confirm the dialog hides itself through the caller's `isShow` flag and
 * then passes both a reason text and a fixed reason code to `onConfirmClick`.
 */
package com.fensaren.module_common.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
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

import com.fensaren.module_common.R
import app.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.Divider
import com.fensaren.module_common.ui.view.DialogButtons
import com.fensaren.module_common.ui.view.ReasonTextField

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import app.utils.ResourceHelper

/**
 * Draws nothing while `isShow` is false, and the caller reopens the dialog by setting it to true.
 * Dismissing, pressing the cancel button and a successful confirm all set it back to false.
 */
@Composable
fun CancelOrderDialog(
    isShow: MutableState<Boolean>,
    onConfirmClick: (reason: String, code: String?) -> Unit
) {
    // The `remember` calls sit inside this branch, so the selection and the typed text leave the
    // composition when the dialog hides. Each reopening therefore starts with nothing selected and
    // an empty custom reason.
    if (isShow.value) {
        // Holds -1 for no selection, or an index into `cancelReasons`, where the last index means
        // the free-text option.
        val selectedIndex = remember { mutableStateOf(-1) }
        val customReason = remember { mutableStateOf("") }
        // Reason codes kept parallel to `cancelReasons`: the same index must name the same reason
        // in both lists, so both must change together. For example, index 1 gives the code
        // "serving_too_long".
        val cancelReason =
            remember { listOf("dont_wanna_eat", "serving_too_long", "order_wrong", "other") }
        // Labels are resolved once and remembered, so they stay as they were when the dialog
        // opened. The last entry must stay the free-text option, because later checks compare
        // against `lastIndex`.
        val cancelReasons = remember {
            listOf(
                ResourceHelper.getString(R.string.cancel_reason_dont_wanna_eat),
                ResourceHelper.getString(R.string.cancel_reason_serving_too_long),
                ResourceHelper.getString(R.string.cancel_reason_order_wrong),
                ResourceHelper.getString(R.string.other_reason),
            )
        }
        // Turning off the platform default width lets the fixed 398dp column below set the dialog
        // size.
        Dialog(
            onDismissRequest = {
                isShow.value = false
            },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // On the first composition the column below requests focus, so focus starts on the
            // column rather than on the text field. Focusing the text field would select the last
            // option.
            val focusRequester = remember { FocusRequester() }
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
            // `focusRequester` must come before `focusable` in this chain so that the request
            // reaches this focus target.
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .height(449.dp)
                    .clip(shape = AppShapes.dialogShape())
                    .background(Color.White)
                    .focusRequester(focusRequester)
                    .focusable()
                    .padding(top = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.cancel_order),
                    style = AppTypography.titleStyle().copy(color = AppColors.textColor())
                )
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.uber_cancel_reason),
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .fillMaxWidth(),
                    style = AppTypography.subtitleStyle().copy(color = AppColors.textColor())
                )
                Column(
                    modifier = Modifier
                        .padding(start = 40.dp, top = 12.dp, end = 40.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Every row gets a 1dp border that switches to the selected colour when its
                    // index matches `selectedIndex`.
                    cancelReasons.forEachIndexed { index, reason ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .border(
                                    width = 1.dp,
                                    color = if (index == selectedIndex.value) AppColors.selectedColor() else AppColors.borderColor(),
                                    shape = AppShapes.itemShape()
                                )
                                .padding(horizontal = 16.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // These are read here so that both the preset rows and the text
                            // field's Done action can hide the keyboard and clear focus.
                            val focusManager = LocalFocusManager.current
                            val keyboardController = LocalSoftwareKeyboardController.current
                            // Every entry except the last is a tappable label, and the last
                            // becomes the text input.
                            if (index != cancelReasons.size - 1) {
                                Text(
                                    text = reason,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickableNoIndication {
                                            // Tapping the row that is already selected deselects
                                            // it by setting -1. Tapping another row moves the
                                            // selection there. Focus is then cleared, so the text
                                            // field gives up focus whenever a preset reason is
                                            // picked.
                                            selectedIndex.value =
                                                if (index == selectedIndex.value) -1 else index
                                            keyboardController?.hide()
                                            focusManager.clearFocus()
                                        },
                                    style = AppTypography.bodyStyle()
                                        .copy(color = if (index == selectedIndex.value) AppColors.selectedColor() else AppColors.textColor())
                                )
                            } else {
                                // The Row lets the clear icon sit to the right of the field, which
                                // takes the remaining width through `weight(1f)`.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Input is capped at 100 characters: text shorter than 100 is
                                    // stored as is, and longer text is cut to its first 100. A
                                    // 120-character paste keeps only its first 100 characters.
                                    // While this option is selected the placeholder is empty.
                                    ReasonTextField(
                                        value = customReason.value,
                                        onValueChange = {
                                            if (it.length < 100) {
                                                customReason.value = it
                                            } else {
                                                customReason.value = it.substring(0, 100)
                                            }
                                        },
                                        modifier = Modifier
                                            .weight(1f)
                                            .onFocusChanged { focusState ->
                                                if (focusState.isFocused) {
                                                    // Focusing the field is the only way the free-text
                                                    // option becomes selected. There is no tap handler
                                                    // for it as there is for the preset rows.
                                                    selectedIndex.value = index
                                                }
                                            }
                                            .wrapContentHeight(),
                                        placeholder = if (index == selectedIndex.value) "" else reason,
                                        textStyle = AppTypography.bodyStyle().copy(color = AppColors.textColor()),
                                        keyboardOptions = KeyboardOptions(
                                            capitalization = KeyboardCapitalization.Sentences,
                                            imeAction = ImeAction.Done
                                        ),
                                        keyboardActions = KeyboardActions {
                                            // Done hides the keyboard and clears focus but keeps
                                            // the selection and the typed text, so the user can
                                            // still confirm.
                                            keyboardController?.hide()
                                            focusManager.clearFocus()
                                        }
                                    )
                                    // The clear icon appears only while there is text. Clearing
                                    // the text keeps the free-text option selected, which disables
                                    // confirm until new text is entered.
                                    if (customReason.value.isNotEmpty()) {
                                        Image(
                                            painter = painterResource(id = R.drawable.ic_clear),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(top = 2.dp)
                                                .size(16.dp)
                                                .clickableNoIndication {
                                                    customReason.value = ""
                                                }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The divider separates the reason list from the action buttons.
                Divider(
                    modifier = Modifier.padding(vertical = 24.dp),
                    color = AppColors.dividerColor()
                )
                // Confirm is enabled for a preset index (0 up to `lastIndex - 1`), and for the
                // last index only when the custom text is non-empty. The value -1 falls to `else`
                // and disables it. With three presets and "other", index 3 with empty text gives
                // false and index 0 gives true.
                DialogButtons(
                    modifier = Modifier.padding(horizontal = 40.dp),
                    cancelText = R.string.common_no,
                    confirmText = R.string.close_order,
                    confirmEnabled = when (selectedIndex.value) {
                        // This branch must come before the range check, because `lastIndex` also
                        // lies inside `0..lastIndex` and would otherwise always enable confirm.
                        cancelReasons.lastIndex -> {
                            customReason.value.isNotEmpty()
                        }

                        in 0..cancelReasons.lastIndex -> {
                            true
                        }

                        else -> {
                            false
                        }
                    },
                    onCancel = {
                        isShow.value = false
                    },
                    onConfirm = {
                        when (selectedIndex.value) {
                            in 0 until  cancelReasons.size -> {
                                // The dialog hides before the callback runs. The reason passed is
                                // the typed text for the last option, or the resolved label
                                // otherwise. The code always comes from `cancelReason`, so index 3
                                // passes the custom text together with "other".
                                isShow.value = false
                                onConfirmClick(
                                    if (selectedIndex.value == cancelReasons.lastIndex) customReason.value else cancelReasons[selectedIndex.value],
                                    cancelReason[selectedIndex.value]
                                )
                            }
                        }
                    }
                )
                // This spacer gives the bottom margin below the buttons, because the column's own
                // padding is applied only at the top.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
