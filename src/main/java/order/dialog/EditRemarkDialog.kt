/*
 * Compose UI for editing an order remark: a modal dialog with a length-capped text field, a live
 * character counter and cancel/confirm buttons, plus a tappable row that shows the current remark
 * or a hint. The dialog renders only while the caller's isShowDialog state is true. It keeps its
 * own draft seeded from remarkInfo and passes that draft out only through onConfirm. Focusing the
 * field schedules a delayed scroll that brings the button row into view. RemarkTextField holds no
 * state; it only renders the remark and forwards taps to onClick.
 */
package order.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

/**
 * The opt-in is needed because BringIntoViewRequester and its modifier are experimental foundation
 * APIs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EditRemarkDialog(
    isShowDialog: MutableState<Boolean>,
    remarkInfo: String,
    onConfirm: (String) -> Unit
) {
    // One limit serves both the truncation in onValueChange and the "/200" suffix of the counter,
    // so the two cannot disagree.
    val maxLength = 200
    // All remembered state sits inside this branch, so closing the dialog drops the draft and
    // focus flag, and the next opening reseeds the draft from remarkInfo.
    if (isShowDialog.value) {
        // The remember has no key, so a new remarkInfo arriving while the dialog is already open
        // does not replace the user's draft.
        var text by remember { mutableStateOf(remarkInfo) }
        val coroutineScope = rememberCoroutineScope()
        val bringIntoViewRequester = remember { BringIntoViewRequester() }
        var isFocused by remember { mutableStateOf(false) }
        // Dismissing only clears the flag; the draft is thrown away and onConfirm is not called.
        // Turning off the platform default width lets the fixed 398dp card width apply.
        Dialog(
            onDismissRequest = { isShowDialog.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // The full-height scrolling container gives bringIntoView an ancestor it can scroll
            // when the keyboard leaves less room than the 266dp card needs.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.Center,
            ) {
                // There is no bottom padding here because the button row adds its own 24dp at the
                // bottom.
                Column(
                    modifier = Modifier
                        .width(398.dp)
                        .height(266.dp)
                        .clip(AppShapes.dialog)
                        .background(Color.White)
                        .padding(horizontal = 40.dp)
                        .padding(top = 40.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.order_remark),
                        style = AppTypography.body.copy(
                            color = AppColors2.textPrimary
                        )
                    )
                    AppTextField(
                        value = text,
                        onValueChange = {
                            if (it.length > maxLength) {
                                // Over-long input is cut rather than rejected, so pasting 250
                                // characters keeps the first 200.
                                text = it.substring(0, maxLength)
                            } else {
                                text = it
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(90.dp)
                            .clip(AppShapes.small)
                            .background(if (isFocused) Color.White else AppColors2.inactiveField)
                            .border(
                                1.dp,
                                if (isFocused) AppColors2.primary else AppColors2.border,
                                AppShapes.small
                            )
                            .padding(start = 16.dp, top = 16.dp, end = 8.dp, bottom = 8.dp)
                            .onFocusEvent {
                                // This runs on every focus change. Gaining focus starts the
                                // scroll, and the flag switches the field's background and border
                                // between the focused and idle colours.
                                if (it.isFocused) {
                                    // Wait for the keyboard before scrolling the buttons into view
                                    coroutineScope.launch {
                                        // The coroutine belongs to the composition scope, so a
                                        // pending scroll is cancelled if the dialog leaves
                                        // composition before the delay ends.
                                        delay(250)
                                        // The requester is attached to the button Row, so it is
                                        // the buttons, not the text field, that are scrolled into
                                        // view.
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                    isFocused = true
                                } else {
                                    isFocused = false
                                }
                            },
                        placeholder = stringResource(R.string.order_add_remark),
                        placeholderStyle = AppTypography.input.copy(
                            color = AppColors2.textHint
                        ),
                        textStyle = AppTypography.input.copy(
                            color = AppColors2.textPrimary
                        ),
                        trailingIcon = {
                            Box(
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Builds the counter from two spans. For "abc" it shows "3" in the
                                // primary text colour followed by "/200" in the hint colour.
                                // Whitespace-only text such as "  " shows "2" in the hint colour
                                // because isNotBlank is false.
                                Text(
                                    text = buildAnnotatedString {
                                        withStyle(
                                            SpanStyle(
                                                color = if (text.isNotBlank()) AppColors2.textPrimary else AppColors2.textHint
                                            )
                                        ) {
                                            append(text.length.toString())
                                        }
                                        withStyle(SpanStyle(color = AppColors2.textHint)) {
                                            append("/$maxLength")
                                        }
                                    },
                                    style = AppTypography.counter,
                                    modifier = Modifier.align(Alignment.BottomEnd)
                                )
                            }
                        }
                    )
                    // This Row is the target registered with bringIntoViewRequester. Its 64dp
                    // height includes the 24dp bottom padding, which leaves 40dp for the buttons.
                    Row(
                        modifier = Modifier
                            .bringIntoViewRequester(bringIntoViewRequester)
                            .fillMaxWidth()
                            .height(64.dp)
                            .padding(bottom = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(R.string.common_cancel),
                            modifier = Modifier
                                .weight(1f)
                                .clip(AppShapes.small)
                                .border(1.dp, AppColors2.primary, AppShapes.small)
                                .padding(vertical = 10.dp)
                                .clickableNoIndication {
                                    // Cancel closes the dialog without calling onConfirm, so the
                                    // edited draft is discarded.
                                    isShowDialog.value = false
                                },
                            textAlign = TextAlign.Center,
                            style = AppTypography.button.copy(color = AppColors2.primary)
                        )
                        Text(
                            text = stringResource(R.string.common_confirm),
                            modifier = Modifier
                                .weight(1f)
                                .clip(AppShapes.small)
                                .background(AppColors2.primary)
                                .padding(vertical = 10.dp)
                                .clickableNoIndication {
                                    // Confirm passes the draft out but does not clear
                                    // isShowDialog, so the dialog stays open until something
                                    // clears that state.
                                    onConfirm(text)
                                },
                            textAlign = TextAlign.Center,
                            style = AppTypography.button.copy(color = Color.White)
                        )
                    }
                }
            }
        }
    }
}

/**
 * A stateless display row. A blank remark shows the add-remark hint, and any other remark is shown
 * with its label.
 */
@Composable
fun RemarkTextField(
    modifier: Modifier = Modifier,
    remark: String? = "",
    onClick: () -> Unit = {}
) {
    // Null, empty and whitespace-only remarks are all treated as missing, so "  " shows the hint
    // instead of an empty label.
    val isPlaceholder = remark == null || remark.isBlank()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppShapes.small)
            .background(AppColors2.fieldBackground)
            .clickableNoIndication {
                // The clickable is applied before padding, so the 12dp padding lies inside the
                // tappable area.
                onClick()
            }
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A real remark is shown as the label string, a colon and the raw text, so "no ice"
        // appears after the order_remark label.
        Text(
            text = if (isPlaceholder) stringResource(R.string.order_add_remark)
            else "${stringResource(R.string.order_remark)}: $remark",
            style = AppTypography.label.copy(
                color = if (isPlaceholder) AppColors2.textHint else AppColors2.textPrimary
            )
        )
    }
}
