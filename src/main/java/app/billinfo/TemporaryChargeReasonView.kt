/*
 * Shows a section title and a vertical list of charge reasons, one item per entry in the
 * calculator view model's label list. Each item compares its list position with the calculator
 * view model's chargeTypeIndex to decide whether it is drawn as selected or unselected. Position 3
 * is a single-line text field whose text lives in the bill view model. Every other position is a
 * plain text box that selects itself when tapped.
 */
package app.billinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField

@Composable
fun TemporaryChargeItemView(index : Int, reason : String) {
    // viewModel() resolves both from the nearest ViewModelStoreOwner, so every item and the list
    // read the same chargeTypeIndex.
    val billViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    // True marks this item as the selected one; it picks the primary border, the white background,
    // the primary text colour and the empty placeholder below.
    val isOriginal = calculatorViewModel.chargeTypeIndex == index

    // The item at index 3 lets the user type a custom reason
    if (index == 3) {
        // These are captured during composition because the keyboard action lambda runs later,
        // outside composition.
        val controller = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current

        Row(
            modifier = Modifier
                .border(1.dp, if (!isOriginal) AppColors.unselectedBorder() else AppColors.primary(), AppShapes.itemShape())
                .background(if (!isOriginal) AppColors.unselectedBackground() else Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The value is read back from billViewModel on each recomposition, so the field only
            // shows what the view model has stored.
            AppTextField(
                value = billViewModel.temporaryChargeReason(),
                onValueChange = {
                    if (it.length < 50) {
                        // Input shorter than 50 characters is stored unchanged. Anything of 50 or
                        // more is cut to its first 50, so pasting 60 characters stores 50.
                        billViewModel.updateTemporaryChargeReason(it)
                    } else {
                        billViewModel.updateTemporaryChargeReason(it.substring(0, 50))
                    }
                },
                modifier = Modifier
                    .weight(1f, false)
                    .onFocusChanged {
                        // Gaining focus selects this item, so starting to type a custom reason
                        // also picks it as the charge type. Losing focus never deselects it.
                        if (it.isFocused) {
                            calculatorViewModel.chargeTypeIndex = index
                        }
                    },
                placeholder = if (!isOriginal) stringResource(R.string.pay_temp_fee) else "",
                textStyle = AppTypography.input().copy(color = AppColors.textPrimary()),
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onAny = {
                    controller?.hide()
                    focusManager.clearFocus()
                })
            )

            // The clear icon appears only while a reason is stored. Tapping it empties the reason
            // but leaves chargeTypeIndex unchanged.
            if (billViewModel.temporaryChargeReason().isNotEmpty()) {
                Image(
                    painter = painterResource(R.drawable.ic_bill_other_reason_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .size(16.dp)
                        .clickableNoIndication {
                            billViewModel.updateTemporaryChargeReason("")
                        }
                )
            }
        }
    } else {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, if (!isOriginal) AppColors.unselectedBorder() else AppColors.primary(), AppShapes.itemShape())
                .background(if (!isOriginal) AppColors.unselectedBackground() else Color.White)
                .clickableNoIndication {
                    // Tapping the item that is already selected does nothing. Otherwise it moves
                    // chargeTypeIndex here, and every item's isOriginal is evaluated again on
                    // recomposition.
                    if (!isOriginal) {
                        calculatorViewModel.chargeTypeIndex = index
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = reason,
                modifier = Modifier.padding(16.dp),
                color = if (!isOriginal) AppColors.textPrimary() else AppColors.primary(),
                style = AppTypography.body()
            )
        }
    }
}

@Composable
fun TemporaryChargeReasonView() {
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    Text(
        text = stringResource(R.string.pay_temp_reason),
        modifier = Modifier.padding(top = 24.dp, bottom = 16.dp),
        style = AppTypography.sectionTitle(),
    )

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The list position is passed as the index, so the label at position 3 reaches the
        // editable branch, which never displays it.
        items(calculatorViewModel.payTempLabels.size) {
            TemporaryChargeItemView(it, calculatorViewModel.payTempLabels[it])
        }
    }
}
