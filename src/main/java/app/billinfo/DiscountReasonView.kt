/*
 * Builds the discount dialog's content: a switcher between discount by amount and discount by
 * percentage, then a list of discount reasons for the active mode. Each composable gets its own
 * `BillViewModel` and `CalculatorViewModel` through `viewModel()`. They share state through
 * `calculatorViewModel.inputMode`, where 1 means percentage and any other value means amount, and
 * through the order model's per-mode selected-reason indices. Switching modes resets that mode's
 * selection and the recommendation, then loads that mode's recommended list. Picking a reason
 * writes the reason, its label and its index into the order model and passes the reason's discount
 * to `onRecommendClick`.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import com.fensaren.data.shop.model.DiscountReason
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import ui.common.AppTextField
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Shows the discount title and the two mode buttons; a button counts as selected when `inputMode`
 * equals its value, so any other value leaves neither highlighted.
 */
@Composable
fun DiscountDialogTypeSwitcher() {
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val bill = viewModel<BillViewModel>()
    Column(
        modifier = Modifier.padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text =  stringResource(R.string.pay_order_discount),
            style = AppTypography.discountTitleStyle().copy(color = AppColors2.primaryText()),
        )
        // The two handlers differ: amount mode clears the selected amount index and the selected
        // discount, while percentage mode clears only the percentage index. Both then call
        // `onRecommendClick` with an empty string and fetch the recommended list under their own
        // key.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // input mode 0: discount by amount
            DiscountDialogTypeSwitcherItem(
                text = stringResource(R.string.checkout_by_amount),
                selected = calculatorViewModel.inputMode == 0,
                onClick = {
                    calculatorViewModel.inputMode = 0
                    bill.setSelectedAmountIndex(-1)
                    bill.setSelectedDiscount(null)
                    calculatorViewModel.onRecommendClick(bill,"")
                    calculatorViewModel.fetchRecommendedList("default_discount_amount")
                }
            )
            // input mode 1: discount by percentage
            DiscountDialogTypeSwitcherItem(
                text = stringResource(R.string.checkout_by_percentage),
                selected = calculatorViewModel.inputMode == 1,
                onClick = {
                    calculatorViewModel.inputMode = 1
                    bill.setSelectedPercentageIndex(-1)
                    calculatorViewModel.onRecommendClick(bill,"")
                    calculatorViewModel.fetchRecommendedList("default_discount_percentage")

                }
            )
        }
    }
}

/**
 * One mode button, at least 120dp wide and 40dp high; when selected, the border and label use the
 * highlight color and a check icon is drawn.
 */
@Composable
fun DiscountDialogTypeSwitcherItem(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .widthIn(120.dp)
            .height(40.dp)
            .clip(AppShapes.roundedCorner())
            .background(AppColors2.itemBackground(), AppShapes.roundedCorner())
            .border(
                1.dp,
                if (selected) AppColors2.highlight() else AppColors2.unselectedBorder(),
                AppShapes.roundedCorner()
            )
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Ellipsis applies only once the label outgrows whatever width the box can take beyond its
        // 120dp minimum.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp),
            style = AppTypography.switcherItemStyle().copy(color = if (selected) AppColors2.highlight() else AppColors2.primaryText() ),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis
        )
        // The icon is aligned to the box's top-end corner, overlapping the label area rather than
        // taking layout space.
        if (selected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp),
                contentDescription = null,
            )
        }
    }
}

/**
 * Lists the reasons for the current mode; each row reads the list and selection state again
 * itself, so this view only decides how many rows exist.
 */
@Composable
fun DiscountReasonView() {
    val bill = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    // Only `inputMode == 1` selects percentage reasons; mode 0 and any other value fall back to
    // amount reasons.
    val list = if(calculatorViewModel.inputMode == 1){ bill.percentageReasons()}else{ bill.amountReasons()}
    // The heading is the literal "Reason", unlike the other labels here, which come from string
    // resources.
    Text(
        modifier = Modifier.padding(top = 24.dp, bottom = 16.dp),
        text = "Reason",
        style = AppTypography.reasonTitleStyle(),
    )
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Rows get only their index, so the list each row reads must match this one in size and
        // order, or rows show the wrong reason or none.
        items(list.size) { index -> ReasonListItem(index) }
    }
}

/**
 * The opt-in covers the experimental keyboard controller used to hide the keyboard from the
 * other-reason field.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ReasonListItem(index: Int) {
    val bill = viewModel<BillViewModel>()
    val orderModel = bill.orderModel()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    val list = if(calculatorViewModel.inputMode == 1){ bill.percentageReasons()}else{ bill.amountReasons()}
    // The current mode's selected index, with -1 after a deselect; it is compared with the last
    // position to decide whether the other-reason field appears.
    val selectedIndex = if(calculatorViewModel.inputMode == 1){ orderModel.selectReasonPercentageIndex.value.toInt()}else{orderModel.selectReasonAmountIndex.value.toInt()}
    // True only when the current mode's stored index equals this row's index, so at most one row
    // per mode is highlighted.
    val selected = if(calculatorViewModel.inputMode == 1){ orderModel.selectReasonPercentageIndex.value.toInt() == index}else{orderModel.selectReasonAmountIndex.value.toInt() == index}
    val reason: DiscountReason?
    var discountReason = ""
    // Label rule: when `isCustom()` is true the text is loaded from `strResId`, otherwise
    // `customContent` is shown as is.
    if (list.size > index){
         reason = list[index]
        if (reason.isCustom()) {
            discountReason = StringResourceUtils.getString(reason.strResId)
        } else {
            discountReason = reason.customContent
        }
    }else{
         // An index past the list's end gives no reason and an empty label; clicking such a row
         // still stores the index but makes no recommendation call.
         reason = null
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                if (!selected) AppColors2.itemBorder() else AppColors2.highlight(),
                AppShapes.roundedCorner()
            )
            .background(if (!selected) AppColors2.itemBackground() else Color.White)
            .clickableNoIndication {
                // Selecting stores the reason and its label in the order model, then the index for
                // the active mode only; the other mode's selection is left alone.
                if (!selected) {
                    orderModel.discountReason = reason
                    orderModel.discountReasonState.value = discountReason
                    if(calculatorViewModel.inputMode == 1){
                        orderModel.selectReasonPercentageIndex.value = index
                    }else{
                        orderModel.selectReasonAmountIndex.value = index
                    }
                    // The reason's `discount` value is passed to the calculator, which applies it
                    // as the recommended discount.
                    reason?.let { calculatorViewModel.onRecommendClick(bill,reason.discount) }

                } else {    //cancel select
                    // Deselecting sets the mode's index to -1 and clears the recommendation with
                    // an empty string; `discountReason` and `discountReasonState` keep their last
                    // values.
                    if(calculatorViewModel.inputMode == 1){
                        orderModel.selectReasonPercentageIndex.value = -1
                    }else{
                        orderModel.selectReasonAmountIndex.value = -1
                    }
                    calculatorViewModel.onRecommendClick(bill,"")

                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                text = discountReason,
                color = if (!selected) AppColors2.primaryText() else AppColors2.highlight(),
                style = AppTypography.reasonItemStyle(),
            )
            // The right-hand text shows the reason's `discountValue` and appears only when a
            // reason exists for this index.
            if (reason != null) {
                val text = reason.discountValue
                Text(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                    text = text,
                    color = if (!selected) AppColors2.primaryText() else AppColors2.highlight(),
                    style = AppTypography.reasonItemStyle(),
                )
            }
        }
        // The free-text field shows only for rows after the first whose `customContent` is
        // "other_reason", and only while the selected index is the list's last position. Example:
        // with 5 reasons, it appears on row 4 when row 4 is "other_reason" and selected; a
        // selected "other_reason" at row 2 would show no field.
        if(index > 0 && index < list.size){
            if((list[index].customContent == "other_reason" && selectedIndex == list.size - 1 )){
                // Read inside the branch, so the controller is looked up only while the field is
                // composed.
                val keyboardController = LocalSoftwareKeyboardController.current
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp, top = 44.dp, end = 16.dp, bottom = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each edit updates `discountOtherReason`, then recomputes
                    // `discountReasonState` from `bill.discountReasonText()` so the stored reason
                    // text follows the typed input.
                    AppTextField(
                        value = orderModel.discountOtherReason.value,
                        onValueChange = {
                            if (it.length < 50) {
                                orderModel.discountOtherReason.value = it
                            } else {
                                // Input of 50 characters or more is cut to its first 50; for
                                // example, a 60-character paste keeps characters 0 to 49, and
                                // exactly 50 stays unchanged.
                                orderModel.discountOtherReason.value = it.substring(0, 50)
                            }
                            orderModel.discountReasonState.value = bill.discountReasonText()

                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(60.dp),
                        placeholder = stringResource(R.string.checkout_enter_other_reason),
                        textStyle = AppTypography.inputStyle().copy(color = AppColors2.inputText()),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Sentences,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onAny = {
                            keyboardController?.hide()
                        }),
                    )
                    // The clear icon appears only while there is text to remove.
                    if (orderModel.discountOtherReason.value.isNotEmpty()) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_bill_other_reason_cancel),
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(16.dp)
                                .clickableNoIndication {
                                    orderModel.discountOtherReason.value = ""
                                    // After clearing, the reason text is rebuilt the same way as
                                    // after typing, so `discountReasonState` does not keep the
                                    // deleted text.
                                    orderModel.discountReasonState.value = bill.discountReasonText()
                                },
                            contentDescription = null
                        )
                    }
                }
            }
        }
        // The check icon sits at the row's top-end corner and marks the selected reason for the
        // current mode.
        if (selected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(20.dp),
                contentDescription = null,
            )
        }
    }
}
