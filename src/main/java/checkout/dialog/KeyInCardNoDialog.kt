/*
 * Renders a modal card-entry dialog with four input boxes (card number, expiry date, CVV, ZIP)
 * that share one NumericInputViewModel and one BillViewModel, plus NumericInputView below them.
 * Each box shows text held in the view model's values map and drops typed edits, so its text
 * changes only when the view model changes. Tapping a box makes it the active index, and that box
 * then takes focus and gets a blue border. Error prompts appear only while BillViewModel reports a
 * card input error. Closing resets both card-input flags and clears every value.
 */
package checkout.dialog

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.NumericInputView
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.NumericInputValuesIndex
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.NumericInputViewModel

/**
 * One input box bound to a single NumericInputValuesIndex. The map of values and the active index
 * are collected from numericInputViewModel, so any change there recomposes every box in the
 * dialog.
 */
@Composable
fun KeyInCardInputBox(
    index: NumericInputValuesIndex,
    billViewModel: BillViewModel,
    numericInputViewModel: NumericInputViewModel,
    defaultText: String,
    promptText: String,
    width: Dp = 138.67.dp,
    autoSelect: Boolean = false
) {
    val values by numericInputViewModel.getInputValues().collectAsState()
    val activeIndex by numericInputViewModel.getActiveIndex().collectAsState()
    // Map.getValue throws if the map has no entry for this index, unless the map was built with a
    // default.
    val text = values.getValue(index)
    // Held in remembered state so the LaunchedEffect below can recolor the border and trigger a
    // recomposition.
    val borderColor = remember { mutableStateOf(Color.LightGray) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // 直接傳文字+游標到最後
    val displayText = index.display(text)
    val cursorPosition = displayText.length
    val value = TextFieldValue(text = displayText, selection = TextRange(cursorPosition))

    Column(
        modifier = Modifier
            .width(width)
            .height(64.dp)
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .border(
                    width = 2.dp,
                    color = borderColor.value,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 20.dp, vertical = 8.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Because onValueChange ignores its argument, characters typed into the field never
            // reach state. The field keeps showing the value derived from the view model.
            BasicTextField(
                value = value,
                onValueChange = {/* no-op，完全唯讀 */ },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        // Runs on every focus change, whether focus is gained or lost, so the
                        // system keyboard is hidden each time.
                        keyboardController?.hide()
                    },
                readOnly = false,
                textStyle = theme.AppTypography.inputText().copy(
                    color = Color.Black
                ),
                singleLine = true,
                cursorBrush = SolidColor(theme.AppColors2.cursorColor()),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder depends on the raw text, not the formatted displayText,
                        // so it shows only when the stored value is empty.
                        if (text.isEmpty()) {
                            Text(
                                text = defaultText,
                                color = Color.LightGray,
                                style = theme.AppTypography.inputText()
                            )
                        }
                        inner()
                    }
                }
            )
            // This box is drawn after the text field and fills the padded area, so it sits on top
            // and receives the taps. A tap sets the active index instead of passing to the field.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickableNoIndication {
                        // Reads the flow's current value at click time rather than the collected
                        // activeIndex from the last composition.
                        if (numericInputViewModel.getActiveIndex().value != index) {
                            // 已經active時不需要重複設置
                            numericInputViewModel.setActiveInputIndex(index)
                        }
                    }
            )
        }
        // The 24dp row is always reserved, so the 40dp box stays in place whether or not a prompt
        // shows.
        Row(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            if (billViewModel.isCardInputError()) {
                // The raw text is checked, not the formatted one. For example, with the error flag
                // on, an empty ZIP shows "Invalid ZIP code". A ZIP that matches its pattern shows
                // an empty string, which still occupies the row.
                val isError = text.isEmpty() || !index.pattern.matcher(text).matches()
                val displayPromptText = if (isError) promptText else ""
                Text(
                    text = displayPromptText,
                    color = theme.AppColors.errorColor(),
                    style = theme.AppTypography.hintText()
                )
            }
        }
    }

    // LaunchedEffect(Unit) runs once each time this box enters composition. In this dialog only
    // the card number box passes true.
    if (autoSelect) {
        LaunchedEffect(Unit) {
            numericInputViewModel.setActiveInputIndex(index)
        }
    }
    // Keyed on activeIndex, so every box reruns this whenever the active index changes, and only
    // the matching box turns blue. clearFocus runs first to drop focus from the previously focused
    // field before this one requests it. That request then fires onFocusChanged, which hides the
    // keyboard.
    LaunchedEffect(activeIndex) {
        if (activeIndex == index) {
            focusManager.clearFocus()
            focusRequester.requestFocus()
            borderColor.value = Color.Blue
        } else {
            // 非active狀態設置為默認顏色
            borderColor.value = Color.LightGray
        }
    }
}

/**
 * Places NumericInputView at full width and hands it the same view model instances the input boxes
 * use.
 */
@Composable
fun KeyInCardNoBottom(
    activity: Activity,
    billViewModel: BillViewModel,
    numericInputViewModel: NumericInputViewModel
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        NumericInputView(activity, billViewModel, numericInputViewModel)
    }
}

@Composable
fun KeyInCardNoDialog(activity: Activity) {
    // viewModel() returns the instances scoped to the current ViewModelStoreOwner, so these are
    // the same objects any other caller in that owner receives.
    val billViewModel: BillViewModel = viewModel()
    val numericInputViewModel: NumericInputViewModel = viewModel()

    // A full-screen scrim whose empty click handler consumes taps outside the dialog. Those taps
    // neither reach the content underneath nor close the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.AppColors2.scrimColor())
            .clickableNoIndication { },
        contentAlignment = Alignment.Center
    ) {
        // The dialog is 520dp wide and at most 576dp tall, and wraps its content height below that
        // limit.
        Box(
            modifier = Modifier
                .width(520.dp)
                .heightIn(max = 576.dp)
                .wrapContentHeight()
                .clip(theme.AppShapes.dialogShape())
                .background(theme.AppColors.dialogBackground()),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // On close, the active and error flags are cleared before all input values are
                // wiped, so error prompts stop showing along with the values.
                KeyInCardNoDialogTop(
                    onClose = {
                        billViewModel.setCardInputActive(false)
                        billViewModel.setCardInputError(false)
                        numericInputViewModel.clearAll()
                    }
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A width of 440dp equals the dialog's 520dp minus 40dp padding on each
                        // side, so the card number box spans the full inner width.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .height(96.dp)
                                .width(440.dp)
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(20.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    "Card Info",
                                    color = Color.White,
                                    style = theme.AppTypography.labelText()
                                )
                            }
                            Spacer(Modifier.height(12.dp))
                            // autoSelect makes the card number the active field, and therefore the
                            // focused one, as soon as the dialog is composed.
                            KeyInCardInputBox(
                                index = NumericInputValuesIndex.CardNumber,
                                billViewModel = billViewModel,
                                numericInputViewModel = numericInputViewModel,
                                defaultText = "0000000000000000",
                                promptText = "Card number is required",
                                width = 440.dp,
                                autoSelect = true
                            )
                        }
                    }
                    // Three boxes at the default 138.67dp plus two 12dp spacers come to 416.01 +
                    // 24 = 440.01dp, which fills the same 440dp inner width as the card number
                    // row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        KeyInCardInputBox(
                            index = NumericInputValuesIndex.ExpDate,
                            billViewModel = billViewModel,
                            numericInputViewModel = numericInputViewModel,
                            defaultText = "MM/YY",
                            promptText = "Invalid exp. date"
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        KeyInCardInputBox(
                            index = NumericInputValuesIndex.CVV,
                            billViewModel = billViewModel,
                            numericInputViewModel = numericInputViewModel,
                            defaultText = "CVV",
                            promptText = "Invalid CVV"
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        KeyInCardInputBox(
                            index = NumericInputValuesIndex.ZipCode,
                            billViewModel = billViewModel,
                            numericInputViewModel = numericInputViewModel,
                            defaultText = "ZIP",
                            promptText = "Invalid ZIP code"
                        )
                    }
                    // The numeric input area sits below the fields and shares the same view
                    // models, so it operates on whichever box is currently active.
                    KeyInCardNoBottom(activity, billViewModel, numericInputViewModel)
                }
            }
        }
    }
}

/**
 * Title bar. The title takes the width left over between the 40dp spacer and the 24dp close icon,
 * with 16dp gaps, and centers its text within that space.
 */
@Composable
fun KeyInCardNoDialogTop(onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.AppColors.titleBarBackground())
            .height(72.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(40.dp))
        Text(
            text = "Key In Card No.",
            style = theme.AppTypography.titleText().copy(color = Color.White),
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
        // The icon has no content description. Tapping it calls onClose without a ripple
        // indication.
        Image(
            painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .size(24.dp)
                .clickableNoIndication { onClose() }
        )
    }
}
