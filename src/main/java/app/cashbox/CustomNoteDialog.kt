/*
 * Shows a modal dialog where the user types a short note of at most 30 characters and passes it to
 * the cash box view model. The dialog is composed only while the view model's adding-note flag is
 * true, and dismissing or cancelling clears that flag. Typed text lives in local state that is
 * seeded from the view model's note input. It is written back only on confirm, just before
 * addCustomNote is called. When the text field gains focus, a shared BringIntoViewRequester
 * scrolls the action buttons into view after a short delay.
 */
package app.cashbox

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.AppTextField

/**
 * The opt-in is required because BringIntoViewRequester and its modifier are experimental
 * foundation APIs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CustomNoteDialog() {
    val viewModel: CashBoxViewModel = viewModel()
    // This returns before any remember call, so closing the dialog drops the remembered state.
    // Each reopen therefore creates fresh focus and note state and re-reads the view model's
    // current input.
    if (!viewModel.getAddingNote().value) return
    val isFocused = remember { mutableStateOf(false) }
    val requester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    // Edits stay local until confirm, so cancelling or dismissing leaves the view model's note
    // input unchanged.
    val noteState = remember { mutableStateOf(viewModel.getCustomNoteInput().value) }
    // The same limit drives both the truncation in onValueChange and the number shown in the
    // placeholder.
    val maxLength = 30
    // Turning off the platform default width lets the Column's fixed 398dp width take effect.
    Dialog(
        onDismissRequest = { viewModel.getAddingNote().value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {


        // A full-height Box with centre alignment keeps the card vertically centred inside the
        // dialog window.
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .wrapContentHeight()
                    .background(Color.White, AppShapes.dialogShape())
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {

                Text(
                    text = stringResource(R.string.add_notes),
                    style = AppTypography.title().copy(color = AppColors2.textPrimary())
                )

                Spacer(modifier = Modifier.height(40.dp))

                AppTextField(
                    value = noteState.value,
                    onValueChange = {
                        if (it.length > maxLength) {
                            // Longer input is cut rather than rejected. For example, pasting 35
                            // characters keeps the first 30, so the state never exceeds maxLength.
                            noteState.value = it.substring(0, maxLength)
                        } else {
                            noteState.value = it
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .clip(AppShapes.fieldShape())
                        .background(if (isFocused.value) Color.White else AppColors2.fieldBackground())
                        .border(
                            1.dp,
                            if (isFocused.value) AppColors2.focusedBorder() else AppColors2.unfocusedBorder(),
                            shape = AppShapes.fieldShape()
                        )
                        .padding(horizontal = 12.dp)
                        .onFocusEvent {
                            // Each focus gain launches its own coroutine in the composition's
                            // scope. The coroutine is cancelled if the dialog leaves composition
                            // before the delay ends.
                            if (it.isFocused) {
                                // Short pause before scrolling the buttons into view
                                coroutineScope.launch {
                                    delay(250)
                                    // The requester is attached to DialogActionButtons, so this
                                    // scrolls the buttons, not the field, into view.
                                    requester.bringIntoView()
                                }
                                // This flag drives both the field's background colour and its
                                // border colour.
                                isFocused.value = true
                            } else {
                                isFocused.value = false
                            }
                        },
                    placeholder = stringResource(R.string.characters_maximum, maxLength),
                    textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
                    placeholderStyle = AppTypography.body().copy(color = AppColors2.textHint()),
                    singleLine = true,
                )

                Spacer(modifier = Modifier.height(40.dp))

                // onClick copies the local text into the view model before calling addCustomNote,
                // so that call sees the current text. This lambda does not clear the adding-note
                // flag itself.
                DialogActionButtons(

                    modifier = Modifier.bringIntoViewRequester(requester),
                    onCancel = {

                        viewModel.getAddingNote().value = false
                    },
                    onClick = {
                        viewModel.getCustomNoteInput().value = noteState.value

                        viewModel.addCustomNote()

                    }
                )
            }
        }


    }
}
