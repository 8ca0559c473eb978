/*
 * Shows a dialog for entering a printer name, backed by AddDalneLorViewModel, whose dialogVisible
 * flag controls whether it shows and whose getPrinterName() state holds the saved name. Typing,
 * the clear icon and the preset chips all edit a local draft. Confirm copies the draft into the
 * view model and hides the dialog, while Cancel only hides it. Typed input is capped at 30
 * characters, and the border and hint switch to error colors at that length. When the field gains
 * focus, the button row is scrolled into view after a short delay.
 */
package galravex.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.AppTextField
import ui.common.PrimaryActionButton
import ui.common.CommonCloseableDialog

/**
 * The opt-in is needed because BringIntoViewRequester and its modifier are experimental Foundation
 * APIs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddDalneLorNameInputDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares its visibility and name state with any other composable under that owner.
    val viewModel: AddDalneLorViewModel = viewModel()
    // These translated labels become the quick-pick chips, in this order: cashier, then kitchen.
    val printerCommonNames = arrayOf(
        StringResourceUtils.getTranslatedString(R.string.print_cashier_printer),
        StringResourceUtils.getTranslatedString(R.string.print_kitchen_printer)
    )
    // Seeded from nameState each time the dialog opens or the stored name changes. Edits stay local
    // until Confirm writes them back, so Cancel discards them.
    var tempName by remember(viewModel.dialogVisible.value, viewModel.getPrinterName().value) {
        mutableStateOf(viewModel.getPrinterName().value)
    }
    // The requester is remembered so that the same instance is attached to the button row below
    // and called from the text field's focus handler.
    val requester = remember { BringIntoViewRequester() }

    // The dismiss callback is empty, so the dialog is only hidden by the Cancel and Confirm
    // buttons setting dialogVisible to false.
    CommonCloseableDialog(
        showDialog = viewModel.dialogVisible.value,
        onDismissRequest = {},
        showCloseIcon = false
    ) {
        Column(
            modifier = Modifier.padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.print_printer_name),
                style = AppTypography.labelStyle().copy(color = AppColors.labelColor())
            )

            Column(horizontalAlignment = Alignment.Start) {
                // Tracks only this field's focus and drives both its border and its background
                // color.
                var isFocused by remember { mutableStateOf(false) }
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .width(318.dp)
                        .height(46.dp)
                        .border(
                            width = 1.dp,
                            color = when {
                                // The error color is checked first, so a 30-character name shows
                                // the error border even while the field is focused.
                                tempName.length >= 30 -> AppColors.borderError()
                                isFocused -> AppColors.borderFocused()
                                else -> AppColors.borderDefault()
                            },
                            shape = AppShapes.field()
                        )
                        .background(
                            color = if (isFocused) Color.White else AppColors.surfaceColor()
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The keyboard controller can be null, which is why the Done action calls
                    // hide() with a safe call.
                    val keyboardController = LocalSoftwareKeyboardController.current
                    val focusManager = LocalFocusManager.current
                    // This scope belongs to the composition, so a pending scroll request is
                    // cancelled if the dialog leaves composition.
                    val scope = rememberCoroutineScope()

                    // An edit that would exceed 30 characters is dropped whole rather than
                    // truncated. For example, pasting 5 characters into a 28-character name leaves
                    // the 28-character text unchanged.
                    AppTextField(
                        value = tempName,
                        // the name is limited to 30 characters
                        onValueChange = { if (it.length <= 30) tempName = it },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { isFocused = it.isFocused }
                            .onFocusEvent {
                                // onFocusEvent also fires for events where the field is not
                                // focused, so only gaining focus starts a scroll.
                                if (it.isFocused) {
                                    scope.launch {
                                        delay(200L)
                                        // The requester is attached to the Cancel/Confirm row
                                        // rather than to the field, so the request scrolls the
                                        // buttons into view below the input.
                                        requester.bringIntoView()
                                    }
                                }
                            },
                        placeholder = stringResource(R.string.print_eg_printer),
                        textStyle = AppTypography.inputStyle()
                            .copy(color = AppColors.inputTextColor()),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        }),
                        cursorBrush = SolidColor(AppColors.borderFocused()),
                    )

                    // The clear icon appears only when there is text to clear. Clearing also
                    // disables Confirm, because Confirm requires a non-empty draft.
                    if (tempName.isNotEmpty()) {
                        Image(
                            painter = painterResource(R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .size(16.dp)
                                .clickableNoIndication {
                                    // Clearing only changes the draft. The stored name stays
                                    // unchanged until Confirm is pressed.
                                    tempName = ""
                                }
                        )
                    }
                }

                // The hint is always laid out, so its space stays reserved and nothing shifts when
                // it appears. It uses the error color only at exactly 30 characters and is drawn
                // white otherwise.
                Text(
                    text = stringResource(R.string.print_incorrect_format_30),
                    modifier = Modifier.padding(top = 8.dp),
                    style = AppTypography.errorStyle()
                        .copy(color = if (tempName.length == 30) AppColors.borderError() else Color.White)
                )
            }

            Row(
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 40.dp)
                    .width(318.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a chip replaces the whole draft with that label instead of appending to
                // it.
                printerCommonNames.forEach { name ->
                    Box(
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .background(AppColors.chipBackground(), AppShapes.chip())
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickableNoIndication { tempName = name },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = name,
                            style = AppTypography.chipStyle().copy(color = AppColors.chipText())
                        )
                    }
                }
            }

            // Attaching the requester here makes this row the target of the scroll started from
            // the field's focus handler.
            Row(
                modifier = Modifier.bringIntoViewRequester(requester),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only hides the dialog, so the name in the view model keeps its previous
                // value.
                ActionButton(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = { viewModel.dialogVisible.value = false }
                )
                // Confirm is enabled only for a non-empty draft, so this dialog never writes an
                // empty name. Writing the name and hiding the dialog both change the keys of
                // tempName's remember, so the draft is re-seeded from the new stored value.
                PrimaryActionButton(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_confirm),
                    enabled = tempName.isNotEmpty(),
                    onClick = {
                        viewModel.getPrinterName().value = tempName
                        viewModel.dialogVisible.value = false
                    }
                )
            }
        }
    }
}
