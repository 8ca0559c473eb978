/*
 * Shows a modal dialog for editing the remark of the cart item held in
 * viewModel.selectedCartModel, and only while viewModel.filterEnabled is true. The text field
 * edits a local draft of the remark, capped at 100 characters, with a live character count drawn
 * inside the field. Confirm writes the draft back to the item's remark state and closes the
 * dialog. Cancel clears selectedCartModel and closes it, while dismissing from outside only closes
 * it.
 */
package order.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.AppTextField

/**
 * 修改菜品备注
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DishRemarkDialog(
    viewModel: OrderBaseViewModel,
) {
    // This return comes before any remember call, so the remembered state below leaves composition
    // while the dialog is hidden, and each new showing starts from fresh state.
    if (!viewModel.filterEnabled.value) {
        return
    }
    // Tracks whether the field has focus, not the real keyboard. It switches the field's
    // background and border colors.
    val keyboardVisible = remember { mutableStateOf(false) }
    // Attached to the action buttons further down, so the focus handler can ask for them to be
    // scrolled into view.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()

    // The draft is seeded once per showing from the selected item's remark, or from "" when there
    // is no item or no remark. Typing never touches the item until confirm.
    val remark = remember { mutableStateOf(viewModel.selectedCartModel?.remark?.value ?: "") }
    val maxLength = 100
    // With usePlatformDefaultWidth off, the fixed 398 dp column sets the card width. Dismissing
    // here leaves selectedCartModel set, unlike cancel.
    Dialog(
        onDismissRequest = { viewModel.filterEnabled.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The full-height box centers the card vertically inside the dialog window.
        Box(
            modifier = Modifier
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .wrapContentHeight()
                    .background(Color.White, AppShapes.dialogShape())
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.order_add_item_remark),
                    style = AppTypography.title().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The dish name row appears only when the name is neither null nor empty, so the
                // "" fallback below is never actually shown.
                if (!viewModel.selectedCartModel?.dishModel?.name.isNullOrEmpty()) {
                    Text(
                        text = viewModel.selectedCartModel?.dishModel?.name ?: "",
                        style = AppTypography.subtitle().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                AppTextField(
                    value = remark.value,
                    onValueChange = { text ->
                        if (text.length > maxLength) {
                            // Over-long input is cut rather than rejected. A pasted 130-character
                            // text keeps its first 100 characters, and typing at 100 leaves the
                            // draft unchanged. Length counts UTF-16 chars, not visible glyphs.
                            remark.value = text.substring(0, maxLength)
                        } else {
                            remark.value = text
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(90.dp)
                        .clip(AppShapes.fieldShape())
                        .background( if (keyboardVisible.value) Color.White else AppColors2.fieldBackground())
                        .border(1.dp,
                            if (keyboardVisible.value) AppColors2.borderFocused() else AppColors2.borderNormal(), AppShapes.fieldShape())
                        .padding(start = 16.dp, top = 16.dp, end = 8.dp, bottom = 8.dp)
                        .onFocusEvent { focusState ->
                            if (focusState.isFocused) {
                                // The scroll request runs in a coroutine that waits 250 ms after
                                // focus, so it comes after the layout change that focusing starts.
                                // The color flag below flips at once.
                                scope.launch {
                                    delay(250)
                                    bringIntoViewRequester.bringIntoView()
                                }
                                keyboardVisible.value = true
                            } else {
                                // Losing focus only restores the idle colors; nothing is scrolled
                                // back.
                                keyboardVisible.value = false
                            }
                        },
                    textStyle = AppTypography.body().copy(
                        color = AppColors2.textPrimary()
                    ),
                    placeholder = stringResource(id = R.string.order_add_item_remark_to_this),
                    placeholderStyle = AppTypography.body().copy(
                        color = AppColors2.textHint()
                    ),
                )
                {
                    Box (modifier = Modifier,
                        contentAlignment = Alignment.TopStart) {
                        Text(
                            text = buildAnnotatedString {
                                // The count uses the primary color only when the draft has
                                // non-blank text. A draft of two spaces shows "2/100" entirely in
                                // the hint color.
                                withStyle(style = SpanStyle(color = if (remark.value.isNotBlank()) AppColors2.textPrimary() else AppColors2.textHint())) {
                                    append(remark.value.length.toString())
                                }
                                withStyle(style = SpanStyle(color = AppColors2.textHint())) {
                                    // The limit part of the counter always uses the hint color,
                                    // whatever the draft holds.
                                    append("/${maxLength}")
                                }
                            },
                            modifier = Modifier.align(Alignment.BottomEnd),
                            style = AppTypography.caption())
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                // Confirm writes the draft only when both selectedCartModel and its remark are
                // non-null, and it leaves selectedCartModel set. Cancel instead discards the draft
                // and clears the selection.
                DialogActionButtons(
                    modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                    onCancel = {
                        viewModel.selectedCartModel = null
                        viewModel.filterEnabled.value = false
                    },
                    onClick = {
                        viewModel.selectedCartModel?.remark?.value = remark.value
                        viewModel.filterEnabled.value = false;
                    }
                )
            }
        }
    }
}
