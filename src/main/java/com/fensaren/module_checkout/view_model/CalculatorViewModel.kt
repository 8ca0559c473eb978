/*
 * Runs the checkout keypad. It holds several CalculatorOutputModel instances as Compose state,
 * edits whichever one the current mode selects as keys arrive, and on the done or checkout key
 * hands the result to the BillViewModel passed into each call. Key presses enter through
 * onKeyPressed, or onKeyPressedWithSplit for the split modes; both pick the target output, then
 * send digit keys to dispatchKey and function keys to handleKeyAction. Digits are edited on the
 * raw calculatorValue string, which ends in a per-country suffix; decimalPosition marks where the
 * point was typed and decimalInputIndex counts the decimals typed. formatOutput then rebuilds
 * showText and applies caps. selectedTab, inputMode and maxAmount are shared by all these paths
 * and are put back by the reset methods after a charge, discount or tip is applied.
 */
package com.fensaren.module_checkout.view_model

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.keyboard.CalculatorInputController
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.calculator.model.deepCopy
import app.format.AppConfig
import kotlinx.coroutines.launch
import app.pricing.MoneyParser
import theme.AppColors2
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import java.math.BigDecimal

/**
 * Keeps calculator state for the checkout screen. The BillViewModel is never stored as a field; it
 * is passed in on each call, so every bill-side effect goes through that argument.
 */
class CalculatorViewModel(
    private val repository: CheckoutRepository
) : ViewModel() {

    // === 核心状态 ===
    var selectedTab by mutableStateOf(-1)
    /**
     * 0 means amount entry and 1 means percent entry. formatOutput adds the % sign and the 100 cap
     * only when this is 1, and saveDiscount picks "amount" or "percent" from it.
     */
    var inputMode by mutableStateOf(0)
    /**
     * formatOutput caps amount entry only when this is positive. The tips and partial-pay branches
     * of handleKeyAction compare the entered amount against it as it is.
     */
    var maxAmount by mutableStateOf(-1L)
    /**
     * Read once when the view model is built; key and format paths branch on it (TR puts % in
     * front, and PH/TR versus ID/MY differ in recommend handling), while the refreshBill calls
     * read the region code again each time.
     */
    private var countryCode: String = AppConfig.getRegionCode()

    /**
     * When true, onKeyPressed and applyRecommend edit the output of the payment selected in
     * BillViewModel instead of the local outputs.
     */
    var isSelectingPayment by mutableStateOf(false)

    // === 计算器输出 ===
    var defaultOutput by mutableStateOf(CalculatorOutputModel())
    /**
     * Returned by getSelectedOutput when selectedTab is 0; built with two decimal places, which
     * also raises the length limit in inputDigit and appendValue to 10 + 2 = 12 characters.
     */
    var discountOutput by mutableStateOf(CalculatorOutputModel(decimalPlaces = 2))
    /**
     * Target of getActiveOutput for tab 1; cleared together with percentageOutput by
     * clearChargeOutputs.
     */
    var serviceOutput by mutableStateOf(CalculatorOutputModel())
        private set
    /**
     * Returned by getSelectedOutput for every tab other than 0, including -1.
     */
    var percentageOutput by mutableStateOf(CalculatorOutputModel())
        private set
    /**
     * Fallback of getActiveOutput for any tab except 0 and 1, so also for -1, and the only output
     * that clearDefaultOutput resets.
     */
    var amountOutput by mutableStateOf(CalculatorOutputModel())
        private set
    /**
     * Integer-only outputs typed while splitting by count or by share; onKeyPressedWithSplit
     * routes keys here and handleKeyAction clears both once a split is applied.
     */
    var splitCountOutput by mutableStateOf(CalculatorOutputModel(isInteger = true))
        private set
    var splitShareOutput by mutableStateOf(CalculatorOutputModel(isInteger = true))
        private set

    // === 推荐金额 ===
    var recommendedList = mutableStateListOf("100", "200", "300", "400")
        /**
         * Quick-pick values that start with four entries; fetchRecommendedList replaces them and
         * leaves the list empty unless the repository returns exactly four.
         */
        private set

    /**
     * Closes the discount panel and returns selectedTab, inputMode and maxAmount to their idle
     * values; unlike the charge and tip resets it also forces amount mode.
     */
    fun resetDiscountState(billViewModel: BillViewModel) {
        billViewModel.setShowDiscount(false)
        selectedTab = -1
        inputMode = 0
        maxAmount = -1L
    }


    /**
     * Output that amount-mode keys edit: tab 0 gives defaultOutput, tab 1 gives serviceOutput, and
     * anything else, -1 included, gives amountOutput.
     */
    fun getActiveOutput(): CalculatorOutputModel = when (this.selectedTab) {
        0 -> this.defaultOutput
        1 -> this.serviceOutput
        else -> this.amountOutput
    }

    /**
     * Percent-mode counterpart of getActiveOutput; only tab 0 has its own output here.
     */
    fun getSelectedOutput(): CalculatorOutputModel =
        if (this.selectedTab == 0) this.discountOutput else this.percentageOutput

    /**
     * Index into payTempLabels for the charge label; index 3 takes the reason text from
     * BillViewModel instead, and clearChargeOutputs sets it back to 0.
     */
    var chargeTypeIndex by mutableStateOf(0)

    /**
     * Leaves inputMode untouched; that is reset by clearChargeOutputs, which applyAdditionalCharge
     * calls only after a charge is actually added.
     */
    fun resetChargeState(billViewModel: BillViewModel) {
        billViewModel.setShowAdditionalCharge(false)
        selectedTab = -1
        maxAmount = -1L
    }

    /**
     * Clears both charge outputs in place, keeping the same instances, and returns the charge type
     * and the input mode to 0.
     */
    fun clearChargeOutputs() {
        serviceOutput.also {
            it.showText.value = ""
            it.calculatorValue.value = ""
            it.decimalPosition.value = -1
            it.decimalInputIndex = 0
            it.diffMoney = 0
        }
        percentageOutput.also {
            it.showText.value = ""
            it.calculatorValue.value = ""
            it.decimalPosition.value = -1
            it.decimalInputIndex = 0
            it.diffMoney = 0
        }
        chargeTypeIndex = 0
        inputMode = 0
    }

    /**
     * Parses calculatorValue with the recorded decimal position into a Long amount, rebuilds
     * showText from it, then applies the cap for the current mode; an empty value just blanks
     * showText.
     */
    fun formatOutput(billViewModel: BillViewModel, output: CalculatorOutputModel) {
        if (output.calculatorValue.value.isNotEmpty()) {
            val amount = MoneyParser.parseAmount(
                output.calculatorValue.value, output.decimalPosition.value
            )
            output.formatShowText(amount)

            // Percent entry is capped at 100 in the same scaled units as amounts: anything above
            // 100 × accuracyMultiplier is replaced by the plain 100 value with the zero pattern
            // and no decimal point.
            if (inputMode == 1 && selectedTab >= 0) {
                val maxVal = (BigDecimal.valueOf(100) * PriceFormatter.accuracyMultiplierBigDecimal).toLong()
                if (amount > maxVal) {
                    output.calculatorValue.value = "100${PriceFormatter.accuracyZeroPattern}"
                    output.decimalPosition.value = -1
                    output.showText.value = "100"
                }
                // The % sign is added after the cap, so a capped value shows as "100%", or "%100"
                // for TR.
                output.showText.value = if (countryCode == "TR") "%${output.showText.value}" else "${output.showText.value}%"
            } else if (inputMode == 0 && maxAmount > 0 && amount > maxAmount) {
                capToMax(maxAmount, output)
            }
        } else {
            output.showText.value = ""
        }

        // With no tab selected, the edited output feeds the payment amount, so BillViewModel
        // recomputes it after every change, including when the value was emptied.
        if (selectedTab < 0) {
            billViewModel.refreshPaymentAmount()
        }
    }

    /**
     * A non-positive limit clears amountOutput, whatever output was passed, and resets inputMode;
     * otherwise the given output is overwritten with the limit and marked as first press.
     */
    fun capToMax(maxAmount: Long, calculatorOutputModel: CalculatorOutputModel) {
        if (maxAmount <= 0) {
            clearDefaultOutput()
        } else {
            setAmountValue(maxAmount, calculatorOutputModel)
        }
    }

    fun onKeyPressed(type: Int, billViewModel: BillViewModel, tag: Int, keyboardText: String = "", defaultValue: Long = 0L, isEnable: Boolean = false, callback: ((String) -> Unit)? = null) {
        // The count of an even split (or of shares) is typed on its own output.
        if (billViewModel.isSplitByCount() || billViewModel.isSplitByShare()) return onKeyPressedWithSplit(type, billViewModel, tag, keyboardText, defaultValue, isEnable, callback)
        // Payment selection takes priority; when no payment is selected or it has no output, the
        // null check below drops the key.
        val output = if (isSelectingPayment) {
            val currentModel = billViewModel.selectedPaymentState().value
            currentModel?.calculatorOutputModel?.value
        } else {
            if (inputMode == 0) getActiveOutput() else getSelectedOutput()
        }

        if (output == null) return

        // A non-blank tips percent means a percentage was picked; any key other than done discards
        // it and empties the output, so the typed amount starts fresh.
        if (billViewModel.isTipsMode() && tag != 105 && !billViewModel.tipsPercentState().value.isBlank()) {
            billViewModel.tipsPercentState().value = ""
            output.calculatorValue.value = ""
            output.showText.value = ""
            output.decimalPosition.value = -1
            output.decimalInputIndex = 0
        }

        // Type 1 is a digit or decimal key that carries its text; any other type is a function key
        // identified only by tag.
        if (type == 1) {
            dispatchKey(billViewModel, tag, output, keyboardText)
        } else {
            handleKeyAction(billViewModel, tag, output, defaultValue, isEnable, callback)
        }
    }

    /**
     * Edits calculatorValue for digit keys. 1–9 go through inputDigit; 0 and 00 only extend a
     * non-empty value, so a leading zero is dropped; 101 and 102 open the decimal part once.
     * formatOutput runs for every tag, including tags not matched here.
     */
    fun dispatchKey(billViewModel: BillViewModel, tag: Int, output: CalculatorOutputModel, operatorStr: String) {
        val calculatorValue = output.calculatorValue.value
        when (tag) {
            in 1..9 -> inputDigit(billViewModel, output, calculatorValue, operatorStr)
            0 -> appendValue(output, calculatorValue, operatorStr)
            100 -> appendDoubleZero(output)
            101, 102 -> {
                // A second decimal key is ignored. On an empty value, inputDigit with empty text
                // leaves only the suffix. decimalPosition is then set to the full string length,
                // suffix included, which insertDigit and deleteLastChar subtract back out.
                if (output.decimalPosition.value < 0) {
                    if (calculatorValue.isEmpty()) {
                        inputDigit(billViewModel, output, calculatorValue, "")
                    } else {
                        // Typing a point into an existing value keeps that value, so the payment's
                        // first-select replace is switched off.
                        val currentModel = billViewModel.selectedPaymentState().value
                        currentModel?.isFirstSelect = false
                    }
                    output.decimalPosition.value = output.calculatorValue.value.length
                    output.decimalInputIndex = 0
                }
            }
        }
        formatOutput(billViewModel, output)
    }

    /**
     * The value is read again before each call so the second zero sees the first; each zero passes
     * the length limit separately, so near the limit only one may be added.
     */
    private fun appendDoubleZero(output: CalculatorOutputModel) {
        appendValue(output, output.calculatorValue.value, "0")
        appendValue(output, output.calculatorValue.value, "0")
    }

    /**
     * Extends only a non-empty value shorter than 10 + decimalPlaces characters. Without a decimal
     * point, the text is appended at the very end of calculatorValue. With one, it goes through
     * insertDigit, which falls back to a plain append when the suffix is empty.
     */
    private fun appendValue(output: CalculatorOutputModel, calculatorValue: String, operatorStr: String) {
        if (calculatorValue.length < 10 + output.decimalPlaces && calculatorValue.isNotEmpty()) {
            if (output.decimalPosition.value < 0) {
                output.calculatorValue.value += operatorStr
            } else {
                insertDigit(output, operatorStr) { output.calculatorValue.value += operatorStr }
            }
        }
    }

    /**
     * Writes one digit into calculatorValue and keeps the country suffix from
     * CalculatorInputController at the end. Without a decimal point, it either replaces the value
     * or strips the suffix, appends the digit and re-adds the suffix: with "12"+S, pressing 3
     * gives "123"+S. Replacing happens on the first press after setAmountValue, or on the first
     * key for a newly selected payment when no tab is open. Input stops once the string reaches 10
     * + decimalPlaces characters.
     */
    private fun inputDigit(billViewModel: BillViewModel, output: CalculatorOutputModel, calculatorValue: String, operatorStr: String) {
        val thousandSign = CalculatorInputController.getTrailingSuffix(countryCode, output.isInteger)
        if (calculatorValue.length < 10 + output.decimalPlaces) {
            if (output.decimalPosition.value < 0) {
                if (calculatorValue.isNotEmpty()) {
                    // The first-select flag lives on the selected payment and is honoured only
                    // when no tab is open, so tab outputs are never replaced because of it.
                    if (selectedTab < 0 && billViewModel.selectedPaymentState().value?.isFirstSelect == true) {
                        val selectModel = billViewModel.selectedPaymentState().value
                        selectModel?.isFirstSelect = false
                        output.isFirstPress = false
                        output.calculatorValue.value = operatorStr + thousandSign
                        return
                    }
                    if (output.isFirstPress) {
                        output.isFirstPress = false
                        output.calculatorValue.value = operatorStr + thousandSign
                    } else {
                        val defaultValue = calculatorValue.substring(0, calculatorValue.length - thousandSign.length)
                        output.calculatorValue.value = "$defaultValue$operatorStr$thousandSign"
                    }
                } else {
                    // An empty value has no suffix yet, so the digit and the suffix are simply
                    // joined; both first-press flags are cleared so that later digits append.
                    val currentModel = billViewModel.selectedPaymentState().value
                    currentModel?.isFirstSelect = false
                    output.isFirstPress = false
                    output.calculatorValue.value = "$calculatorValue$operatorStr$thousandSign"
                }
            } else {
                // In decimal mode, a first-select key also drops the decimal part and restarts
                // from the single digit.
                if (selectedTab < 0 && billViewModel.selectedPaymentState().value?.isFirstSelect == true) {
                    val selectModel = billViewModel.selectedPaymentState().value
                    selectModel?.isFirstSelect = false
                    output.isFirstPress = false
                    output.decimalPosition.value = -1
                    output.decimalInputIndex = 0
                    output.calculatorValue.value = operatorStr + thousandSign
                    return
                }

                // With a non-empty suffix, insertDigit places the digit among the decimals. The
                // lambda runs only when the suffix is empty; it then replaces the value on a first
                // press or appends the digit.
                insertDigit(output, operatorStr) {
                    val selectModel = billViewModel.selectedPaymentState().value
                    selectModel?.isFirstSelect = false
                    if (output.isFirstPress) {
                        output.isFirstPress = false
                        output.decimalPosition.value = -1
                        output.decimalInputIndex = 0
                        output.calculatorValue.value = operatorStr + thousandSign
                    } else {
                        output.calculatorValue.value = "$calculatorValue$operatorStr$thousandSign"
                    }
                }
            }
        }
    }

    /**
     * Inserts operatorStr as the next decimal digit, just before the suffix, at decimalPosition −
     * suffix length + decimals typed so far. With a two-character suffix and "12"+S,
     * decimalPosition is 4, so the first decimal goes to index 2 and the second to index 3. Digits
     * beyond decimalPlaces are ignored, and an out-of-range position is caught and only printed.
     * An empty suffix hands control to onEmptyJob instead.
     */
    private fun insertDigit(output: CalculatorOutputModel, operatorStr: String, onEmptyJob: () -> Unit) {
        val thousandSign = CalculatorInputController.getTrailingSuffix(countryCode, output.isInteger)
        if (thousandSign.isNotEmpty()) {
            try {
                if (output.decimalInputIndex < output.decimalPlaces) {
                    val insertPosition = output.decimalPosition.value - thousandSign.length + output.decimalInputIndex
                    output.calculatorValue.value = output.calculatorValue.value.replaceRange(
                        insertPosition,
                        insertPosition,
                        operatorStr
                    )
                    output.decimalInputIndex++
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            onEmptyJob()
        }
    }

    /**
     * Removes the last typed digit and leaves the suffix in place. Without a decimal point, it
     * drops the last integer digit, or empties the whole value when that digit sits at index 0.
     */
    fun deleteLastChar(output: CalculatorOutputModel) {
        val thousandSign = CalculatorInputController.getTrailingSuffix(countryCode, output.isInteger)
        if (output.decimalPosition.value < 0) {
            val index = output.calculatorValue.value.length - 1 - thousandSign.length
            if (index > 0) {
                output.calculatorValue.value = output.calculatorValue.value.filterIndexed { i, _ ->
                    i != index
                }
            } else {
                output.calculatorValue.value = ""
            }
        } else {
            // Index of the last typed decimal digit. For "125"+S with a two-character suffix,
            // decimalPosition 4 and one decimal typed, this is 4 − 1 − 2 + 1 = 2, which removes
            // the 5.
            val earseIndex = output.decimalPosition.value - 1 - thousandSign.length + output.decimalInputIndex
            output.decimalInputIndex = output.decimalInputIndex - 1
            // When no decimals remain, the point itself is removed; a value that is only the
            // suffix, as after pressing the point on an empty value, becomes empty.
            if (output.decimalInputIndex < 0) {
                output.decimalPosition.value = -1
                if (output.calculatorValue.value == thousandSign) output.calculatorValue.value = ""
                return
            }

            // A digit at index 0 is not removed by index; the value is reduced to just the suffix
            // instead.
            if (earseIndex > 0) {
                output.calculatorValue.value = output.calculatorValue.value.filterIndexed { i, _ ->
                    i != earseIndex
                }
            } else if (output.decimalPosition.value < 0) {
                output.calculatorValue.value = ""
            } else {
                output.calculatorValue.value = thousandSign
            }
        }
    }

    /**
     * Adds a charge only when BillViewModel computes a positive amount from the output; an empty
     * value counts as 0. The label is the chargeTypeIndex entry of payTempLabels, or the temporary
     * reason for index 3. The bill is refreshed and the charge panel reset in every case, so a
     * zero or empty entry just closes the panel.
     */
    fun applyAdditionalCharge(billViewModel: BillViewModel, value: String, output: CalculatorOutputModel) {
        val priceNew = if (value.isNotEmpty()) billViewModel.calculateChargeAmount(output) else 0L

        if (priceNew > 0L) {
            val additionalChargeInfo = AdditionalChargeModel(
                price = priceNew,
                type = if (chargeTypeIndex == 3) billViewModel.temporaryChargeReason() else payTempLabels[chargeTypeIndex]
            )
            billViewModel.setBillChanged(true)
            billViewModel.addAdditionalCharge(additionalChargeInfo)
            clearChargeOutputs()
        }

        billViewModel.refreshBill(AppConfig.getRegionCode())
        resetChargeState(billViewModel)
    }

    /**
     * Handles function keys: 103 deletes, 104 clears, 105 is done and 199 is checkout. When
     * isEnable is true, every tag except 199 is ignored.
     */
    fun handleKeyAction(
        billViewModel: BillViewModel,
        tag: Int,
        output: CalculatorOutputModel,
        defaultValue: Long,
        isEnable: Boolean,
        callback: ((String) -> Unit)?
    ) {
        val calculatorValue = output.calculatorValue.value
        if (isEnable && tag != 199) return

        when (tag) {
            103 -> {
                deleteLastChar(output)
                formatOutput(billViewModel, output)
            }
            104 -> {
                output.also {
                    it.calculatorValue.value = ""
                    it.showText.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                }
                // Clearing resets only the text, value and decimal state; isFirstPress and
                // diffMoney keep their values.
                if (selectedTab < 0) billViewModel.refreshPaymentAmount()
            }
            // Done acts on the first mode BillViewModel reports, in this order: discount,
            // additional charge, tips, partial pay, split by count, split by share.
            105 -> {
                if (billViewModel.isDiscountMode()) {
                    // A confirmed discount is saved at once. An empty value clears any existing
                    // discount. Otherwise the value and output are parked in pendingValue and
                    // pendingOutput, and the confirm dialog is raised instead of saving.
                    if (billViewModel.isDiscountConfirmed()) {
                        billViewModel.setBillChanged(true)
                        saveDiscount(billViewModel, calculatorValue, output)
                        billViewModel.currentBill().saveDiscountCalculatorOutputModel = output.deepCopy()
                    } else if (calculatorValue.isEmpty()) {
                        billViewModel.setBillChanged(true)
                        billViewModel.clearDiscount()
                        billViewModel.refreshBill(AppConfig.getRegionCode())
                        resetDiscountState(billViewModel)
                    } else {
                        pendingValue = calculatorValue
                        pendingOutput = output
                        billViewModel.discountConfirmDialogState().value = true
                    }
                } else if (billViewModel.isAdditionalChargeMode()) {
                    applyAdditionalCharge(billViewModel, calculatorValue, output)
                } else if (billViewModel.isTipsMode()) {
                    if (calculatorValue.isNotEmpty()) {
                        // The tip amount is computed from the raw value; anything above maxAmount
                        // is rejected with a toast and the panel stays open.
                        val pricePlusTax = billViewModel.calculateAmount(
                            "amount", output.calculatorValue.value, output.decimalPosition.value
                        )
                        if (pricePlusTax > maxAmount) {
                            ToastUtil.showPlainFormat(R.string.tips_should_less_than, PriceFormatter.formatWithCurrency(maxAmount))
                            return
                        } else if (pricePlusTax >= 0L) {
                            billViewModel.setBillChanged(true)
                            // A non-blank tips percent marks a percentage tip and is passed on as
                            // the value; otherwise the amount itself is sent as text.
                            val type = if (billViewModel.tipsPercentState().value.isBlank()) "amount" else "percent"
                            val tipValue = billViewModel.tipsPercentState().value
                            billViewModel.applyTips(pricePlusTax, type, if (tipValue.isBlank()) pricePlusTax.toString() else tipValue)
                            clearDefaultOutput()
                            billViewModel.tipsPercentState().value = ""
                        }
                        // Refresh and reset run for any non-empty value, even a negative amount
                        // that applied no tip; if a tips order id exists, that amount is then
                        // paid.
                        billViewModel.refreshBill(AppConfig.getRegionCode())
                        resetTipState(billViewModel)
                        if (billViewModel.tipsOrderId().isNotEmpty()) {
                            billViewModel.payTips(pricePlusTax)
                        }
                    } else {
                        ToastUtil.showTextRes(R.string.tips_should_not_empty)
                    }
                } else if (billViewModel.isPartialPayMode()) {
                    // An empty entry falls back to defaultValue before the amount is computed, so
                    // pressing done with nothing typed uses the default.
                    if (calculatorValue.isEmpty()) output.calculatorValue.value = defaultValue.toString()
                    val priceNew = billViewModel.calculateAmount(
                        "amount", output.calculatorValue.value, output.decimalPosition.value
                    )
                    if (priceNew > maxAmount) {
                        ToastUtil.showPlainFormat(R.string.tips_should_less_than, PriceFormatter.formatWithCurrency(maxAmount))
                        return
                    }
                    // The callback receives the amount even when it is 0; the output is cleared
                    // only for a positive amount.
                    billViewModel.partialAmountCallback()?.invoke(priceNew)
                    if (priceNew > 0L) clearDefaultOutput()
                } else if (billViewModel.isSplitByCount()) {
                    if (calculatorValue.isNotEmpty()) {
                        // Values of 100 or less, or above 2000, are rejected with a toast; the
                        // rest are divided by 100 with truncation, so "500" sets 5 and "250" sets
                        // 2.
                        val splitCount = calculatorValue.toLong()
                        if (splitCount <= 100) {
                            ToastUtil.showPlainRes(R.string.bill_split_min_num)
                            return
                        } else if (splitCount > 2000) {
                            ToastUtil.showPlainRes(R.string.bill_split_max_num)
                            return
                        }
                        // Outputs are cleared here before applySplitByCount runs, whereas the
                        // share branch below clears them after applying.
                        billViewModel.setSplitCount((splitCount / 100).toInt())
                        billViewModel.setShowSplitByCount(false)
                        clearSplitOutputs()
                        billViewModel.applySplitByCount(billViewModel.splitByCountState())
                    }
                } else if (billViewModel.isSplitByShare() && calculatorValue.isNotEmpty()) {
                    val splitCount = calculatorValue.toLong()
                    if (splitCount <= 100) {
                        ToastUtil.showPlainRes(R.string.bill_split_min_num)
                        return
                    } else if (splitCount > 2000) {
                        ToastUtil.showPlainRes(R.string.bill_split_max_num)
                        return
                    }
                    billViewModel.setSplitShare((splitCount / 100).toInt())
                    billViewModel.setShowSplitByShare(false)
                    billViewModel.applySplitByShare(billViewModel.splitByShareState())
                    clearSplitOutputs()
                }
                // Every done press that did not return early reports the parsed amount to the
                // caller; it is read after the branches above, so it reflects any defaultValue
                // fill or clearing.
                callback?.invoke(MoneyParser.parseAmount(output.calculatorValue.value, output.decimalPosition.value).toString())
            }
            199 -> {
                // Checkout is refused when the computed value plus diffMoney is zero; otherwise
                // the output instance itself goes into the confirm model.
                val isPriceSame = CalculatorInputController.computeValueId(output) + output.diffMoney == 0L
                if (isPriceSame) {
                    ToastUtil.showIconToast(R.string.bill_pay_amount_can_not_be_zero, R.drawable.ic_common_failure)
                    return
                }
                billViewModel.confirmCheckout(CheckoutConfirmModel(calculatorOutputModel = output))
            }
        }
    }

    /**
     * Applies a discount of the current mode's type. BillViewModel computes the discount amount
     * and the discounted whole price from the output, and value is parsed as the raw discount
     * figure; an empty value clears the discount instead. Any exception in these steps is caught
     * and dropped, so the bill is still refreshed and the panel reset.
     */
    fun saveDiscount(billViewModel: BillViewModel, value: String, calculatorOutputModel: CalculatorOutputModel) {
        val type = if (inputMode == 0) "amount" else "percent"
        try {
            if (value.isNotEmpty()) {
                billViewModel.applyDiscount(
                    amount = billViewModel.calculateDiscount(type = type, output = calculatorOutputModel, negative = false),
                    wholePrice = billViewModel.calculateDiscount(type = type, output = calculatorOutputModel, negative = true),
                    discount = value.toBigDecimal().toDouble()
                )
                billViewModel.currentBill().orderDiscountInfo = billViewModel.calcDiscountAmount(type, calculatorOutputModel)
            } else {
                billViewModel.clearDiscount()
            }
            // The output is stored on the bill through deepCopy even when the discount was
            // cleared.
            billViewModel.currentBill().saveDiscountCalculatorOutputModel = calculatorOutputModel.deepCopy()
        } catch (e: Exception) {
        }
        billViewModel.refreshBill(AppConfig.getRegionCode())
        resetDiscountState(billViewModel)
    }

    /**
     * Writes a raw amount into the output and sets isFirstPress, so the next digit key replaces
     * the value instead of extending it.
     */
    fun setAmountValue(price: Long, output: CalculatorOutputModel): CalculatorOutputModel {
        output.calculatorValue.value = price.toString()
        output.isFirstPress = true
        output.formatShowText(price)
        return output
    }

    /**
     * Puts a recommended value into the output being edited: the selected payment's output, the
     * active output in amount mode, or the selected output in percent mode. In amount modes the
     * value is recommend plus the accuracy zero pattern. PH and TR first drop any decimal point,
     * ID and MY keep it, and other countries leave the value unchanged before formatting.
     */
    fun applyRecommend(billViewModel: BillViewModel, recommend: String) {
        when {
            isSelectingPayment -> {
                val priceNumberOutPutModel = billViewModel.selectedPaymentState().value
                priceNumberOutPutModel?.calculatorOutputModel?.value?.let { it ->
                    when (countryCode) {
                        "PH", "TR" -> {
                            it.decimalPosition.value = -1
                            it.decimalInputIndex = 0
                            it.calculatorValue.value = "$recommend${PriceFormatter.accuracyZeroPattern}"
                        }
                        "ID", "MY" -> it.calculatorValue.value = "$recommend${PriceFormatter.accuracyZeroPattern}"
                    }
                    formatOutput(billViewModel, it)
                }
            }
            inputMode == 0 -> {
                when (countryCode) {
                    "PH", "TR" -> {
                        getActiveOutput().decimalPosition.value = -1
                        getActiveOutput().calculatorValue.value = "$recommend${PriceFormatter.accuracyZeroPattern}"
                    }
                    "ID", "MY" -> getActiveOutput().calculatorValue.value = "$recommend${PriceFormatter.accuracyZeroPattern}"
                }
                formatOutput(billViewModel, getActiveOutput())
            }
            else -> {
                // Percent mode writes recommend followed by "00" and sets showText directly,
                // without formatOutput, so the 100% cap is not applied here.
                getSelectedOutput().also {
                    it.calculatorValue.value = "${recommend}00"
                    it.showText.value = if (countryCode == "TR") "%$recommend" else "$recommend%"
                }
            }
        }
    }

    /**
     * Amount mode writes recommend as it is, without the zero pattern, and lets formatOutput parse
     * and cap it. Percent mode converts it to the scaled value and sets showText directly. An
     * empty recommend clears the target output.
     */
    fun onRecommendClick(billViewModel: BillViewModel, recommend: String) {
        Log.d("recommendedL", "recommendedListClick $recommend")
        if (recommend.isNotEmpty()) {
            if (inputMode == 0) {
                getActiveOutput().decimalPosition.value = -1
                getActiveOutput().calculatorValue.value = recommend
                formatOutput(billViewModel, getActiveOutput())
            } else {
                val outPutModle = getSelectedOutput()
                outPutModle.showText.value = ""
                outPutModle.calculatorValue.value = ""
                outPutModle.decimalPosition.value = -1
                outPutModle.decimalInputIndex = 0
                outPutModle.diffMoney = 0

                val outPutModle1 = getSelectedOutput()
                // "15" and "15.00" both become 15 followed by the zero pattern; "12.5" becomes
                // 12.5 × accuracyMultiplier truncated to a Long; an all-zero value such as "0.00"
                // leaves the output empty.
                val calculatorValue = if (recommend.contains(".")) {
                    val intPart = recommend.split(".").getOrNull(0) ?: ""
                    val decimalPart = recommend.split(".").lastOrNull() ?: ""
                    if (decimalPart.all { it == '0' }) {
                        if (intPart.all { it == '0' }) {
                            outPutModle1.showText.value = ""
                            outPutModle1.calculatorValue.value = ""
                            outPutModle1.decimalPosition.value = -1
                            outPutModle1.decimalInputIndex = 0
                            outPutModle1.diffMoney = 0
                            ""
                        } else {
                            "${intPart}${PriceFormatter.accuracyZeroPattern}"
                        }
                    } else {
                        (recommend.toBigDecimal()
                            .multiply(PriceFormatter.accuracyMultiplierBigDecimal)).toLong()
                            .toString()
                    }
                } else {
                    "${recommend}${PriceFormatter.accuracyZeroPattern}"
                }

                // An empty result keeps the cleared value, but showText below is still set from
                // recommend.
                if (calculatorValue.isNotEmpty()) {
                    outPutModle1.calculatorValue.value = calculatorValue
                }

                // The point is shown with the locale separator, and the % sign is placed as in
                // formatOutput.
                val showText =if (recommend.contains(".")){
                    recommend.replace(".", PriceFormatter.decimalSeparator)
                }else {
                    recommend
                }
                when (countryCode) {
                    "TR" -> outPutModle1.showText.value = "%$showText"
                    else -> outPutModle1.showText.value = "$showText%"
                }
            }
        } else {
            if (inputMode == 0) {
                getActiveOutput().also {
                    it.showText.value = ""
                    it.calculatorValue.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.diffMoney = 0
                }
                formatOutput(billViewModel, getActiveOutput())
            } else {
                getSelectedOutput().also {
                    it.showText.value = ""
                    it.calculatorValue.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.diffMoney = 0
                }
            }
        }
    }

    /**
     * Resets amountOutput and sets isFirstPress, and also returns inputMode to amount entry.
     */
    fun clearDefaultOutput() {
        amountOutput.also {
            it.showText.value = ""
            it.calculatorValue.value = ""
            it.decimalPosition.value = -1
            it.decimalInputIndex = 0
            it.diffMoney = 0
            it.isFirstPress = true
        }
        inputMode = 0
    }

    /**
     * Like resetChargeState, it leaves inputMode as it is.
     */
    fun resetTipState(billViewModel: BillViewModel) {
        billViewModel.setShowTips(false)
        selectedTab = -1
        maxAmount = -1L
    }

    // === 数字键盘配置 ===
    val numberRows = mutableListOf(
        listOf(
            CalculatorNumberModel("1", 1),
            CalculatorNumberModel("2", 2),
            CalculatorNumberModel("3", 3)
        ),
        listOf(
            CalculatorNumberModel("4", 4),
            CalculatorNumberModel("5", 5),
            CalculatorNumberModel("6", 6)
        ),
        listOf(
            CalculatorNumberModel("7", 7),
            CalculatorNumberModel("8", 8),
            CalculatorNumberModel("9", 9)
        )
    )

    /**
     * Adds the bottom keypad row only while there are exactly three rows, so repeated calls do not
     * stack rows. The 0 key gets weight 1 when a decimal key is added and 2 otherwise;
     * isInputEnabled is recomputed on every call.
     */
    fun addNumberRow() {
        if (this.numberRows.size == 3) {
            // A decimal key (tag 101) appears only when prices have decimal places and the country
            // has a decimal symbol.
            val hasAccuracy = PriceFormatter.defaultDecimalPlaces > 0 &&
                    CalculatorInputController.decimalSymbol(countryCode).isNotEmpty()
            numberRows.add(
                mutableListOf(
                    CalculatorNumberModel("0", 0, if (hasAccuracy) 1f else 2f),
                    CalculatorNumberModel("00", 100)
                ).apply {
                    if (hasAccuracy) add(CalculatorNumberModel(PriceFormatter.decimalSeparator, 101))
                }
            )
        }
        isInputEnabled = PriceFormatter.isSpecialCurrencyCountry()
    }

    /**
     * True until addNumberRow sets it from PriceFormatter.isSpecialCurrencyCountry.
     */
    var isInputEnabled by mutableStateOf(true)

    // === 按钮配置 ===
    val discountKeys = mutableListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.bill_discount_clear),
        CalculatorSpecialModel(105, textColor = AppColors2.primaryColor(), backgroundColor = Color.White, borderColor = AppColors2.primaryBorderColor(), textId = R.string.calculator_done, weight = 2f)
    )

    /**
     * Uses the same delete (103), clear (104) and done (105) tags as discountKeys, with icons
     * added; the tags must match the branches in handleKeyAction.
     */
    val clearKeys = mutableListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_back_clear),
        CalculatorSpecialModel(104, textId = R.string.bill_discount_clear, painterId = R.drawable.ic_clear_to_zero),
        CalculatorSpecialModel(105, textColor = AppColors2.primaryColor(), backgroundColor = Color.White, borderColor = AppColors2.primaryBorderColor(), textId = R.string.calculator_done, painterId = R.drawable.ic_checkout_complete, weight = 2f)
    )

    /**
     * Replaces done (105) with checkout (199), the only tag handleKeyAction still accepts when
     * isEnable is true.
     */
    val confirmKeys = mutableListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_back_clear),
        CalculatorSpecialModel(104, textId = R.string.bill_discount_clear, painterId = R.drawable.ic_clear_to_zero),
        CalculatorSpecialModel(199, textColor = AppColors2.primaryColor(), backgroundColor = Color.White, textId = R.string.seat_order_check_out, painterId = R.drawable.ic_checkout_complete, weight = 2f)
    )

    // === 临时属性 ===
    var pendingOutput: CalculatorOutputModel? = null
        /**
         * Set only when handleKeyAction raises the discount confirm dialog for a non-empty,
         * unconfirmed value.
         */
        private set
    var pendingValue: String = ""
        private set

    // === 费用类型文案 ===
    val payTempLabels = arrayOf(
        StringResourceUtils.getString2(R.string.pay_temp_damages),
        StringResourceUtils.getString2(R.string.pay_temp_special_dish),
        StringResourceUtils.getString2(R.string.pay_temp_extra_service),
        StringResourceUtils.getString2(R.string.pay_temp_fee)
    )
    private val checkoutTypeLabels = arrayOf(
        StringResourceUtils.getString2(R.string.checkout_by_amount),
        StringResourceUtils.getString2(R.string.checkout_by_percentage)
    )

    /**
     * Resets both split outputs in place, so the next split starts from an empty value.
     */
    fun clearSplitOutputs() {
        splitCountOutput.also {
            it.showText.value = ""
            it.calculatorValue.value = ""
            it.decimalPosition.value = -1
            it.decimalInputIndex = 0
            it.diffMoney = 0
        }
        splitShareOutput.also {
            it.showText.value = ""
            it.calculatorValue.value = ""
            it.decimalPosition.value = -1
            it.decimalInputIndex = 0
            it.diffMoney = 0
        }
    }

    /**
     * Loads quick-pick values on viewModelScope. The list is cleared first and refilled only when
     * exactly four values arrive; otherwise it stays empty.
     */
    fun fetchRecommendedList(operationValues: String, amount: Long = 0) {
        viewModelScope.launch {
            val list = repository.getRecommendedList(operationValues, amount)
            recommendedList.clear()
            if (list.size == 4) recommendedList.addAll(list)
        }
    }

    /**
     * Same flow as onKeyPressed, but the output is picked in this order: the selected payment when
     * BillViewModel reports payment selection, then the split count or share output, then the
     * output for the current mode. Payment selection is read from BillViewModel here, not from
     * isSelectingPayment.
     */
    fun onKeyPressedWithSplit(type: Int, billViewModel: BillViewModel, tag: Int, keyboardText: String = "", defaultValue: Long = 0L, isEnable: Boolean = false, callback: ((String) -> Unit)? = null) {
        val output = when {
            billViewModel.isPaymentSelecting() -> {
                val currentModel = billViewModel.selectedPaymentState().value
                currentModel?.calculatorOutputModel?.value
            }
            billViewModel.isSplitByCount() -> splitCountOutput
            billViewModel.isSplitByShare() -> splitShareOutput
            else -> {
                if (inputMode == 0) getActiveOutput() else getSelectedOutput()
            }
        }

        if (output == null) return

        if (billViewModel.isTipsMode() && tag != 105 && !billViewModel.tipsPercentState().value.isBlank()) {
            billViewModel.tipsPercentState().value = ""
            output.calculatorValue.value = ""
            output.showText.value = ""
            output.decimalPosition.value = -1
            output.decimalInputIndex = 0
        }

        if (type == 1) {
            dispatchKey(billViewModel, tag, output, keyboardText)
        } else {
            handleKeyAction(billViewModel, tag, output, defaultValue, isEnable, callback)
        }
    }
}
