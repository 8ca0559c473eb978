/*
 * Shows a modal editor for the note on the kitchen receipt currently selected in
 * SettingDetailViewModel. The receipt is looked up by lastSelectedIndex, and its saved noteString
 * is copied into the view model's noteInput draft. The user edits that draft in a single-line
 * field capped at 20 characters. Confirm writes the draft back to the receipt. Cancel only hides
 * the dialog, so the saved note is untouched. The caller owns visibility through isShowDialog, and
 * both buttons close the dialog by setting it to false.
 */
package printer.dialog2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.AppTextField
import ui.common.CommonCloseableDialog
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KitchenNotesDialog(isShowDialog: MutableState<Boolean>) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the receipts
    // and draft here are shared with other composables using the same owner.
    val viewModel: SettingDetailViewModel = viewModel()

    val kitchenReceiptModel =
        viewModel.kitchenReceipts.getOrNull(viewModel.lastSelectedIndex)
    // If lastSelectedIndex is outside the list, for example -1 or equal to its size, the function
    // returns before drawing anything, including the dialog.
    kitchenReceiptModel ?: return
    // Keying on both the receipt and isShowDialog.value re-seeds the draft each time the dialog
    // opens or closes or another receipt is selected. A text abandoned by Cancel therefore never
    // reappears, and the field reopens showing the saved note.
    remember(kitchenReceiptModel, isShowDialog.value) { viewModel.noteInput = mutableStateOf(kitchenReceiptModel.noteString.value) }

    // Attached to the button row below, so focusing the field can scroll Cancel and Confirm into
    // view.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }


    // onDismissRequest does nothing and outside taps are disabled, so only the two buttons can
    // close the dialog.
    CommonCloseableDialog(
        showDialog = isShowDialog.value,
        onDismissRequest = {},
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.common_notes),
                style = AppTypography.title().copy(color = AppColors2.titleText())
            )

            Column(
                modifier = Modifier
                    .padding(bottom = 20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Drives the field's border and background colours from its focus state.
                var focused = remember { mutableStateOf(false) }
                // Border colour: below 20 characters it follows focus (19 characters and focused
                // gives primary). At 20, the longest the field accepts, it turns to the error
                // colour whatever the focus.
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .width(318.dp)
                        .height(46.dp)
                        .border(
                            width = 1.dp,
                            color = if (viewModel.noteInput.value.length < 20) {
                                if (!focused.value) AppColors2.border() else AppColors2.primary()
                            } else {
                                AppColors2.error()
                            },
                            shape = AppShapes.fieldShape()
                        )
                        .background(
                            color = if (!focused.value) AppColors2.fieldBackground() else Color.White
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val text = viewModel.noteInput.value
                    val keyController = LocalSoftwareKeyboardController.current
                    val focusManager = LocalFocusManager.current
                    val scope = rememberCoroutineScope()
                    // onValueChange drops any change that would make the text longer than 20
                    // characters instead of truncating it. A 25-character paste into an empty
                    // field leaves it empty.
                    AppTextField(
                        value = text,
                        onValueChange = {
                            // Notes are limited to 20 characters
                            if (it.length > 20) return@AppTextField
                            viewModel.noteInput.value = it
                        },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged {
                                // Stores the focus flag read by the border and background colour
                                // choices above.
                                focused.value = it.isFocused
                            }
                            .onFocusEvent {
                                if (it.isFocused) {
                                    // After a short delay, scroll the button row into view
                                    scope.launch {
                                        // The coroutine comes from rememberCoroutineScope, so a
                                        // pending scroll is cancelled if this content leaves
                                        // composition within the 200 ms wait.
                                        delay(200)
                                        // Scrolls the button row, not the field, into view.
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                }
                            },
                        placeholder = stringResource(id = R.string.print_show_on_receipt_up_to_20),
                        textStyle = AppTypography.body().copy(color = AppColors2.bodyText()),
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            keyController?.hide()
                            focusManager.clearFocus()
                        }),
                        singleLine = true,
                        cursorBrush = SolidColor(AppColors2.primary())
                    )
                    // The clear icon appears only when there is text. Clearing the draft also
                    // disables Confirm.
                    if (text.length > 0) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .size(16.dp)
                                .clickableNoIndication { viewModel.noteInput.value = "" },
                        )
                    }
                }
                // The caption is always laid out, so its space is reserved. Only its colour
                // changes, to the error colour once the draft reaches 20 characters.
                Text(
                    text = stringResource(id = R.string.print_incorrect_format_20),
                    modifier = Modifier
                        .padding(top = 8.dp),
                    style = AppTypography.caption().copy(color = if (viewModel.noteInput.value.length >= 20) AppColors2.error() else Color.White)
                )
            }
            Row(
                modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                SecondaryActionButton(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(152.dp),
                    text = stringResource(id = R.string.common_cancel),
                ) {
                    isShowDialog.value = false
                }
                // Enabled only for a non-empty draft, so this dialog cannot save an empty note.
                PrimaryActionButton(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .width(152.dp),
                    text = stringResource(id = R.string.common_confirm),
                    enabled = viewModel.noteInput.value.length > 0,
                ) {
                    kitchenReceiptModel.noteString.value = viewModel.noteInput.value
                    isShowDialog.value = false
                }
            }
        }
    }
}
