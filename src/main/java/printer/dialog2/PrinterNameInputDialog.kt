/*
 * Shows a dialog for editing the printer name held in SettingDetailViewModel, with visibility
 * driven by the caller's isShowDialog flag. The current name is copied into a local draft
 * (inputStr), and the text field, the clear icon and the type-name chips all edit only that draft.
 * Confirm writes the draft back to viewModel.printerName and hides the dialog, while Cancel hides
 * it without writing. Focus on the field changes the box's border and background colors and
 * scrolls the button row into view.
 */
package printer.dialog2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import theme.AppShapes
import ui.common.ActionButton
import ui.common.AppTextField
import ui.common.SecondaryActionButton
import ui.common.CommonCloseableDialog

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun PrinterNameInputDialog(
    isShowDialog: MutableState<Boolean>
) {
    // viewModel() resolves the instance from the current ViewModelStoreOwner, so the caller's
    // screen sees the printerName written on Confirm when it uses the same owner.
    val viewModel = viewModel<SettingDetailViewModel>()
    // remember has no key, so the draft is seeded from printerName only on first composition.
    // While this function stays composed, reopening the dialog shows the last draft, including one
    // left by Cancel, rather than re-reading printerName.
    val inputStr = remember {
        mutableStateOf(viewModel.printerName.value)
    }
    // Attached to the button row below, so a focus event can scroll Cancel and Confirm into view.
    val bringIntoViewRequester = remember {
        BringIntoViewRequester()
    }
    CommonCloseableDialog(
        showDialog = isShowDialog.value,
        onDismissRequest = {

        },
        showCloseIcon = false
    ) {
        // Lives inside the dialog content and feeds only the border and background colors of the
        // input box.
        val isFocus = remember {
            mutableStateOf(false)
        }
        val focusManager = LocalFocusManager.current
        val softKeyboardController = LocalSoftwareKeyboardController.current
        val scope = rememberCoroutineScope()
        Column(
            modifier = Modifier.padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.print_printer_name),
                style = AppTypography.title().copy(color = AppColors2.titleText())
            )
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.padding(top = 40.dp)
                        .width(318.dp)
                        .height(46.dp)
                        .border(
                            1.dp,
                            when {
                                // Below 30 characters, the border is the plain input color when
                                // unfocused and the accent color when focused. The else branch
                                // covers 30 and longer, so a 29-character name shows accent and a
                                // 30-character name shows the error color.
                                inputStr.value.length < 30 -> {
                                    if (!isFocus.value) AppColors2.inputBorder() else AppColors2.accent()
                                }

                                else -> {
                                    // Typing cannot go past 30, but a chip tap can set a longer
                                    // name, which also lands here.
                                    AppColors2.error()
                                }
                            }, AppShapes.input()
                        )
                        .background(if (!isFocus.value) AppColors2.inputBackground() else Color.White)
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppTextField(
                        value = inputStr.value,
                        onValueChange = {
                            if (it.length <= 30) {
                                // An edit that would exceed 30 characters is dropped entirely
                                // rather than cut off. For example, pasting 5 characters into a
                                // 28-character draft leaves it at 28.
                                inputStr.value = it
                            }
                        },
                        placeholder = stringResource(id = R.string.print_eg_printer),
                        textStyle = AppTypography.input().copy(color = AppColors2.inputText()),
                        modifier = Modifier.weight(1f)
                            .onFocusChanged {
                                // Both the box background (white when focused) and the border
                                // color read this flag.
                                isFocus.value = it.isFocused
                            }
                            .onFocusEvent {
                                if (it.isFocused) {
                                    // scope comes from rememberCoroutineScope, so this delayed
                                    // request is cancelled if the dialog content leaves
                                    // composition. Each focus gain starts its own coroutine.
                                    scope.launch {
                                        delay(200)
                                        // Waits 200 ms, then asks the requester on the button row
                                        // to be brought into view.
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                }
                            },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                softKeyboardController?.hide()
                                focusManager.clearFocus()
                            }
                        ),
                        cursorBrush = SolidColor(AppColors2.accent())
                    )

                    // The clear icon appears only for a non-empty draft. Clearing the draft also
                    // disables Confirm, since its enabled flag checks the same emptiness.
                    if (inputStr.value.isNotEmpty()) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier.padding(start = 12.dp).size(16.dp)
                                .clickableNoIndication {
                                    inputStr.value = ""
                                }
                        )
                    }
                }
                // The hint is always laid out, so toggling it never shifts the buttons. It takes
                // the error color only when the draft is exactly 30 characters and is drawn white
                // otherwise.
                Text(
                    text = stringResource(id = R.string.print_incorrect_format_30),
                    modifier = Modifier.padding(top = 8.dp),
                    style = AppTypography.hint().copy(
                        color = if (inputStr.value.length == 30) AppColors2.error() else Color.White
                    )
                )
            }
            Row(
                modifier = Modifier.padding(top = 8.dp, bottom = 40.dp).width(318.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Draws one chip per entry in printerTypeNames, in list order, all in a single
                // Row.
                viewModel.printerTypeNames.forEach {
                    Box(
                        modifier = Modifier.padding(end = 16.dp)
                            .background(AppColors2.chipBackground(), AppShapes.chip())
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickableNoIndication {
                                // A chip replaces the whole draft with its name and skips the
                                // 30-character check in onValueChange.
                                inputStr.value = it
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = it,
                            style = AppTypography.chip().copy(
                                color = AppColors2.chipText()
                            )
                        )
                    }
                }
            }
            // This row carries the BringIntoViewRequester used by the focus handler above.
            Row(
                modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                verticalAlignment = Alignment.Top
            ) {
                SecondaryActionButton(
                    modifier = Modifier.padding(end = 6.dp).width(152.dp),
                    text = stringResource(id = R.string.common_cancel),
                    onClick = {
                        isShowDialog.value = false
                    }
                )
                // Confirm is enabled only for a non-empty draft. It stores the draft in the view
                // model before clearing isShowDialog.
                ActionButton(
                    modifier = Modifier.padding(start = 6.dp).width(152.dp),
                    text = stringResource(id = R.string.common_confirm),
                    enabled = inputStr.value.isNotEmpty(),
                    onClick = {
                        viewModel.printerName.value = inputStr.value
                        isShowDialog.value = false
                    }
                )
            }
        }
    }
}
