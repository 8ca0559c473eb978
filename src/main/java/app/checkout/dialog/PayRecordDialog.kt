/*
 * Shows a full-size modal dialog that lists online payment records, lets the user filter them by
 * an amount typed into a numeric field, and lets them tick records. On save, it adds up the ticked
 * amounts and writes the total into the calculator state of the payment method at index model.page
 * of the bill's payment list. The dialog's visibility follows PayRecordViewModel.loading. Until
 * loadState is Completed, composition keeps requesting the record list; once it is Completed,
 * pagingData is bound to the list. RecordListItem draws each cell and adds or removes records in
 * the view model's records collection, which the Save handler later reads. getHeaderList and
 * getWeights give the column titles and weights in the same order as RecordListItem's column
 * indexes 0 to 2.
 */
package app.checkout.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.calculator.keyboard.CalculatorInputController
import app.common.util.DecimalParser
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.ext.clickableWithClearFocus
import app.format.TimezoneDateManager
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonListView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.AppTextField
import ui.common.CommonDashDivider

@Composable
fun PayRecordDialog() {
    // viewModel() with no key returns the instance scoped to the current ViewModelStoreOwner, so
    // RecordListItem below gets this same PayRecordViewModel, and the records it ticks are the
    // ones Save sums.
    val model: PayRecordViewModel = viewModel()
    val billModel: BillViewModel = viewModel()
    // loading acts as the show flag here: while it is false, nothing is composed. Every dismiss
    // path below sets it to false, and the dialog disappears on the next recomposition.
    if (!model.loading.value) return
    val keyboardController = LocalSoftwareKeyboardController.current
    // Focus state of the amount field. It drives both the field's border colour and its
    // background.
    val focus = remember { mutableStateOf(false) }

    // This runs on every recomposition. In any state other than Completed it calls
    // getPayRecordList again; once Completed, it stores the collected paging items, or null when
    // pagingData is null, for CommonListView to read.
    when (model.loadState) {
        LoadState.Completed -> {
            model.pagingItems = model.pagingData?.collectAsLazyPagingItems()
        }

        else -> {
            model.getPayRecordList()
        }
    }

    // Setting usePlatformDefaultWidth to false lets the fixed 667 by 465 dp size of the column
    // below take effect instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = { model.loading.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .size(667.dp, 465.dp)
                .background(Color.White, AppShapes.medium)
                .clip(
                    AppShapes.medium
                )
                .clickableWithClearFocus(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier
                    .padding(start = 40.dp, top = 24.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.pay_reocrd_choose_result),
                style = AppTypography.titleMedium.copy(color = AppColors2.textPrimary)
            )
            CommonDashDivider(Modifier.padding(vertical = 24.dp), AppColors2.divider)

            Row(
                modifier = Modifier
                    .padding(start = 40.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.pay_reocrd_amount),
                    style = AppTypography.bodyMedium.copy(AppColors2.textPrimary)
                )
                Spacer(Modifier.width(8.dp))
                // The field shows model.keyword, which holds the parsed, filtered form of the
                // typed text rather than the raw input. The border is primary-coloured and the
                // background white only while the field is focused.
                AppTextField(
                    value = model.keyword.value,
                    textStyle = AppTypography.labelLarge.copy(color = AppColors2.textHint),
                    placeholderStyle = AppTypography.bodySmall.copy(color = AppColors2.textSecondary),
                    modifier = Modifier
                        .size(171.dp, 32.dp)
                        .border(
                            width = 1.dp,
                            color = if (focus.value) AppColors2.primary else AppColors2.divider,
                            shape = AppShapes.small
                        )
                        .background(if (focus.value) Color.White else AppColors2.disabled)
                        .padding(start = 12.dp)
                        .onFocusChanged {
                            // Updates the shared focus flag, which recolours the border and
                            // background of this same modifier chain.
                            focus.value = it.isFocused
                        },
                    onValueChange = {
                        model.keyword.value = DecimalParser.parseDecimal(it).regexValue
                        model.search(DecimalParser.parseDecimal(it).realValue?.toString() ?: "")
                    },
                    cursorBrush = SolidColor(AppColors2.primary),
                    singleLine = true,
                    enabled = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                        }
                    ),
                )
            }
            Spacer(Modifier.height(16.dp))

            // No row is marked selected (-1); the record's own check box selects it.
            CommonListView(
                modifier = Modifier
                    .heightIn(min = 211.dp)
                    .weight(1f)
                    .padding(horizontal = 28.dp),
                items = model.pagingItems,
                weights = getWeights(),
                selectedIndex = -1,
                headerList = getHeaderList(),
                itemContent = { column, item -> RecordListItem(column, item) },
                listItemClick = {},
                onRefresh = {
                    model.refresh()
                }
            )

            // Divider between the list and the action buttons. The list above takes the remaining
            // height through weight(1f), but never less than 211 dp.
            CommonDashDivider(Modifier.padding(bottom = 24.dp), AppColors2.divider)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp)
                    .padding(horizontal = 40.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .width(316.dp)
                        .align(Alignment.CenterEnd),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Cancel closes the dialog and clears the ticked records, so the next opening
                    // starts with nothing selected. Save closes the dialog and then applies the
                    // ticked records only if at least one is present.
                    DialogActionButtons(
                        textRes = R.string.common_save,
                        onCancel = {

                            model.loading.value = false
                            model.records.clear()
                        },
                        onClick = {
                            model.loading.value = false

                            if (model.records.size > 0) {

                                // Running sum of the ticked amounts, in the same Long units as
                                // payment_amount. A null amount counts as 0, so amounts of 1200,
                                // null and 300 give a total of 1500.
                                var total = 0L
                                // The current selection is reused only when its paymentName
                                // matches the payment model at model.page. Otherwise it is treated
                                // as absent, and the branch at 238 creates a new selection.
                                val currentPayMent=if(billModel.selectedPayment.value?.paymentName==billModel.paymentModels[model.page].paymentName){
                                    billModel.selectedPayment.value
                                }else{
                                    null
                                }

                                model.records.forEach {
                                    total += it.payment_amount ?: 0L
                                }


                                //说明已经有该选项了
                                if (currentPayMent != null) {
                                    // formatShowText turns the total into showText first. The
                                    // following check reads that text to decide how
                                    // calculatorValue is built.
                                    currentPayMent.calculatorOutputModel.value.formatShowText(total)

                                    // When the formatted text contains the decimal separator,
                                    // calculatorValue is rebuilt from the parsed real value plus a
                                    // trailing suffix. Without the separator, the plain integer
                                    // total is stored as is.
                                    if (currentPayMent.calculatorOutputModel.value.showText.value.contains(
                                            PriceFormatter.decimalSeparator
                                        )
                                    ) {
                                        val parseNumber =
                                            DecimalParser.parseDecimal(currentPayMent.calculatorOutputModel.value.showText.value)
                                        val index = parseNumber.decimal_places
                                        val decimalNumber =
                                            CalculatorInputController.defaultValue
                                        val trailingSuffix =
                                            CalculatorInputController.getTrailingSuffix(
                                                decimalNumber
                                            )
                                        // The calculator value is the parsed number as a string
                                        // with the suffix returned for defaultValue appended.
                                        currentPayMent.calculatorOutputModel.value.calculatorValue.value =
                                            parseNumber.realValue.toString() + trailingSuffix

                                        if (trailingSuffix.isNotEmpty()) {
                                            // With a non-empty suffix, the decimal cursor position
                                            // becomes the integer digit count plus the suffix
                                            // length; for example, intPlaces 2 and a two-character
                                            // suffix give 4. decimalInputIndex takes the parsed
                                            // decimal_places.
                                            currentPayMent.calculatorOutputModel.value.decimalPosition.value =
                                                parseNumber.intPlaces + trailingSuffix.length
                                            currentPayMent.calculatorOutputModel.value.decimalInputIndex=index

                                        }
                                    } else {
                                        currentPayMent.calculatorOutputModel.value.calculatorValue.value = total.toString()
                                    }

                                    // Recomputes the bill after the existing selection's amount
                                    // has changed. The new-selection branch below ends with a
                                    // selectAmount increment instead.
                                    billModel.refreshBill()

                                } else {
                                    // A new selection for the payment name at model.page, marked
                                    // isFirstSelect. It becomes selectedPayment before its
                                    // calculator output is filled in.
                                    val currentPayMent = PaymentSelectModel(
                                        billModel.paymentModels[model.page].paymentName,
                                        isFirstSelect = true
                                    )
                                    billModel.selectedPayment.value = currentPayMent
                                    // Safe calls mean that when calculatorOutputModel or its value
                                    // is null, no amount is written. The selection is still set
                                    // and selectAmount is still incremented.
                                    currentPayMent.calculatorOutputModel?.value?.let { outputModel ->
                                        outputModel.formatShowText(total)
                                        // Same conversion as for the existing selection at 209 to
                                        // 232, applied to the new selection's output model.
                                        if (outputModel.showText.value.contains(
                                                PriceFormatter.decimalSeparator
                                            )
                                        ) {
                                            val parseNumber =
                                                DecimalParser.parseDecimal(outputModel.showText.value)
                                            val index = parseNumber.decimal_places
                                            val decimalNumber =
                                                CalculatorInputController.defaultValue
                                            val trailingSuffix =
                                                CalculatorInputController.getTrailingSuffix(
                                                    decimalNumber
                                                )
                                            outputModel.calculatorValue.value =
                                                parseNumber.realValue.toString() + trailingSuffix

                                            if (trailingSuffix.isNotEmpty()) {
                                                outputModel.decimalPosition.value =
                                                    parseNumber.intPlaces + trailingSuffix.length
                                                outputModel.decimalInputIndex=index

                                            }
                                        } else {
                                            outputModel.calculatorValue.value = total.toString()
                                        }
                                    }
                                    // Increments the selection counter of the payment model at
                                    // model.page, once per save that creates a new selection.
                                    billModel.paymentModels[model.page].selectAmount.value++

                                }

                            }
                        })
                }
            }
        }


    }

}

/**
 * Draws one cell of a record row. column 0 is a check box with the formatted amount, 1 is the
 * reference order id, and 2 is the payment time; any other index leaves the 50 dp cell empty.
 * Ticking adds the item to PayRecordViewModel.records and unticking removes it, which is how the
 * Save handler learns the selection.
 */
@Composable
fun RecordListItem(column: Int, item: OnlinePayRecordModel) {
    val model: PayRecordViewModel = viewModel()
    // The initial tick state comes from whether records already contains the item. After that, the
    // local state and the records collection change together in the click handlers below.
    val selected = remember { mutableStateOf(model.records.contains(item)) }

    Column(
        modifier = Modifier.height(50.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        when (column) {

            0 -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A selected row shows the selected icon; tapping it flips the local state and
                    // removes the item from records. An unselected row shows an empty bordered
                    // box; tapping it flips the state and adds the item.
                    if (selected.value) {
                        Image(
                            painterResource(R.drawable.ic_pay_record_selected), null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoIndication(
                                    onClick = {
                                        selected.value = !selected.value
                                        model.records.remove(item)
                                    })
                        )

                    } else {
                        Box(
                            modifier = Modifier
                                .size(24.dp)
                                .border(
                                    width = 1.dp,
                                    color = AppColors2.border,
                                    shape = AppShapes.small
                                )
                                .clickableNoIndication(
                                    onClick = {
                                        selected.value = !selected.value
                                        model.records.add(item)
                                    })
                        )

                    }
                    // The amount shows with its currency; a null payment_amount is formatted as 0.
                    Text(
                        PriceFormatter.formatWithCurrency(item.payment_amount ?: 0),
                        maxLines = 1,
                        style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
                    )
                }
            }

            1 -> {
                // A missing reference id shows as "-", so the cell is never blank.
                Text(
                    item.refer_order_id ?: "-",
                    style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
                )

            }

            2 -> {
                // Without a payment_at value, this cell is left empty. Otherwise the millisecond
                // timestamp is formatted as year-month-day and 24-hour time with seconds.
                item.payment_at?.let {
                    Text(
                        TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm:ss"),
                        style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
                    )
                }
            }


        }
    }
}

/**
 * Column titles in the order amount, reference id and time. This order must match the column
 * indexes handled in RecordListItem and the entries of getWeights.
 */
@Composable
fun getHeaderList(): Array<String> = arrayOf(
    stringResource(R.string.pay_reocrd_amount),
    stringResource(R.string.pay_reocrd_refer_id),
    stringResource(R.string.pay_reocrd_time)
)

/**
 * Column weights for amount, reference id and time, in header order. The reference id column gets
 * 1.3 against 1 for the other two.
 */
fun getWeights(): Array<Float> = arrayOf(
    1f, 1.3f, 1f

)
