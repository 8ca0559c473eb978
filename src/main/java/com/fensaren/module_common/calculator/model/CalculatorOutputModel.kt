/*
 * Holds a calculator display's state and turns it into shown text, an amount and a rate. The text,
 * raw value and decimal position sit in Compose MutableState holders, so any UI reading them
 * updates when they change. PriceFormatter does the formatting, CalculatorInputController computes
 * the base amount, and deepCopy gives a copy with its own state holders.
 */
package com.fensaren.module_common.calculator.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.calculator.keyboard.CalculatorInputController
import app.common.util.PriceFormatter

/**
 * A decimalPosition of -1 means no separator has been typed yet; 0 or more switches the show-text
 * methods into decimal-entry mode.
 */
data class CalculatorOutputModel(var showText: MutableState<String> = mutableStateOf(""),
                                  var calculatorValue: MutableState<String> = mutableStateOf(""),
                                  var decimalPosition: MutableState<Int> = mutableStateOf(-1),
                                  var decimalInputIndex: Int = 0,
                                  var diffMoney: Long = 0L,
                                  var solid: Boolean = false,
                                  var decimalPlaces: Int = PriceFormatter.defaultDecimalPlaces,
                                  var isInteger: Boolean = false,
                                  var isFirstPress: Boolean = true) {

    /**
     * Writes the result into showText. For example, "12" with decimalInputIndex 2 becomes "12" +
     * separator + "00", so the zeros typed so far stay visible.
     */
    fun formatShowText(price: Long) {
        var showString = PriceFormatter.formatAmount(price, solid)

        // While decimals are being typed, keep the separator and the trailing zeros entered so far
        if (decimalPosition.value >= 0 && !showString.contains(PriceFormatter.decimalSeparator)) {
            // Builds one "0" per decimal digit entered; an index of 0 leaves just the separator.
            var decimalString = ""
            if (decimalInputIndex > 0) {
                for (i in 1..decimalInputIndex) {
                    decimalString += "0"
                }
            }
            showString += PriceFormatter.decimalSeparator + decimalString
        }

        showText.value = showString
    }

    /**
     * Same formatting as formatShowText, but it only returns the text and leaves showText
     * unchanged.
     */
    fun getShowText(price: Long): String {
        var showString = PriceFormatter.formatAmount(price, solid)

        return if (decimalPosition.value >= 0 && !showString.contains(PriceFormatter.decimalSeparator)) {
            var decimalString = ""
            if (decimalInputIndex > 0) {
                for (i in 1..decimalInputIndex) {
                    decimalString += "0"
                }
            }
            showString + PriceFormatter.decimalSeparator + decimalString
        } else
            showString
    }

    fun getAmount(): Long {
        return CalculatorInputController.computeValueId(this) + diffMoney
    }

    fun getRealRate(): Double {
        return (calculatorValue.value.toDouble() * 0.01) / PriceFormatter.accuracyMultiplier
    }
}

fun CalculatorOutputModel.deepCopy(): CalculatorOutputModel {
    // New mutableStateOf holders keep the copy's Compose state apart from this model's.
    return CalculatorOutputModel(
            mutableStateOf(this.showText.value),
            mutableStateOf(this.calculatorValue.value),
            mutableStateOf(this.decimalPosition.value),
            this.decimalInputIndex,
            this.diffMoney,
            this.solid,
            this.decimalPlaces,
            this.isInteger)
}
