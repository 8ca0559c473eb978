/*
 * Turns keypad presses into edits of a text amount held by whichever CalculatorOutputModel the
 * OrderBaseViewModel marks as active. onKeyPressed sends number keys to handleNumberKey and action
 * keys to handleActionKey. Digit, zero and decimal keys go through appendInput, appendValue and
 * inputDigit, which keep a suffix from CalculatorInputController.getTrailingSuffix at the end of
 * the string. Each model holds the editing state that all these methods share: calculatorValue,
 * decimalPosition (-1 while no decimal point is entered), decimalInputIndex and decimalPlaces. The
 * base view model's isFirstSelect flag makes the first digit after a selection replace the old
 * value, and the done key passes the parsed amount to a callback.
 */
package com.fensaren.module_order.common.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel

import app.calculator.keyboard.CalculatorInputController
import app.format.AppConfig
import app.pricing.MoneyParser

import com.fensaren.module_checkout.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel

import util.BooleanUtils
import theme.AppColors

class OrderCalculatorViewModel : ViewModel() {


    val pendingKeyCode = mutableStateOf(-1)
    val cursorPosition = mutableStateOf(0)
    val lastSelectedId = mutableStateOf(-1L)
    /**
     * Passed to getTrailingSuffix on every edit, so the suffix length used in all the index
     * arithmetic below depends on this value.
     */
    var decimalSeparator =  AppConfig.getRegionCode()
    val isLoading = mutableStateOf(false)
    val numberPanel = mutableStateOf(CalculatorOutputModel())
    /**
     * Only this panel sets decimalPlaces = 2, which caps the digits inputDigit accepts after the
     * point and makes the length limit in appendValue and appendInput 2 + 10 = 12 characters,
     * suffix included.
     */
    val operatorPanel = mutableStateOf(
        CalculatorOutputModel(
            decimalPlaces = 2
        )
    )
    val memoryPanel = mutableStateOf(CalculatorOutputModel())
    val inputPanel = mutableStateOf(CalculatorOutputModel())
    val resultPanel = mutableStateOf(CalculatorOutputModel())
    /**
     * percentPanel and signPanel pass isInteger = true, which getTrailingSuffix receives when
     * these panels are edited.
     */
    val percentPanel = mutableStateOf(CalculatorOutputModel(isInteger = true))
    val signPanel = mutableStateOf(CalculatorOutputModel(isInteger = true))
    /**
     * The setter is private, so only this class can replace the list reference.
     */
    var presetAmounts = mutableStateListOf("100", "200", "300", "400")
        private set

    val isEnabled = mutableStateOf(true)


    val tapCount = mutableStateOf(0)
    var inputText = ""

    /**
     * Four rows of three keys. Number keys carry their digit as the code, while the special keys
     * use 103 and 105, the backspace and done codes handled in handleActionKey. The done key takes
     * weight 2f, twice the space of the others.
     */
    val keyboardRows: List<List<Any>> = listOf(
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
        ),
        listOf(
            CalculatorSpecialModel(
                keyboardNumber = 103,
                painterId = R.drawable.ic_back_clear // backspace
            ),
            CalculatorNumberModel("0", 0),
            CalculatorSpecialModel(
                keyboardNumber = 105,
                backgroundColor = AppColors.primaryColor,
                textColor = Color.White,
                painterId = R.drawable.ic_checkout_complete,
                textId = R.string.calculator_done,
                weight = 2f
            )
        )
    )

    /**
     * Removes the last typed digit while leaving the trailing suffix in place.
     */
    private fun backspace(activeOutputModel: CalculatorOutputModel) {
        val currentValueStr = activeOutputModel.calculatorValue.value

        val separator = CalculatorInputController.getTrailingSuffix(decimalSeparator, activeOutputModel.isInteger)

        if (activeOutputModel.decimalPosition.value < 0) {
            // With no decimal point, the digit just before the suffix goes: with a 3-character
            // suffix, "12"+suffix (length 5) gives index 1 and becomes "1"+suffix; the next press
            // gives index 0 and clears everything.
            val indexToRemove = currentValueStr.length - 1 - separator.length
            if (indexToRemove > 0) {
                activeOutputModel.calculatorValue.value =
                    currentValueStr.filterIndexed { index, _ -> index != indexToRemove }
            } else {
                // Clearing to "" also drops the suffix, so the field becomes empty rather than
                // suffix-only.
                activeOutputModel.calculatorValue.value = ""
            }
        } else {
            // Targets the last decimal digit: "124"+suffix with decimalPosition 5, suffix length 3
            // and decimalInputIndex 1 gives 5-1-3+1 = 2, removing the '4'.
            val indexToRemove =
                activeOutputModel.decimalPosition.value - 1 - separator.length + activeOutputModel.decimalInputIndex

            activeOutputModel.decimalInputIndex -= 1
            // If no decimal digit was typed, the index drops below zero and this press only
            // cancels the decimal point. For example, "12"+suffix keeps its text, because its
            // length 5 exceeds the suffix length 3.
            if (activeOutputModel.decimalInputIndex < 0) {
                activeOutputModel.decimalPosition.value = -1
                if (currentValueStr.length > separator.length) return
            }
            if (indexToRemove > 0) {
                activeOutputModel.calculatorValue.value =
                    currentValueStr.filterIndexed { index, _ -> index != indexToRemove }
            } else {
                // The point is still active here, so the value is left as the bare suffix. This
                // happens when the only decimal digit of a value with no integer digits is
                // removed.
                if (activeOutputModel.decimalPosition.value < 0) {
                    activeOutputModel.calculatorValue.value = ""
                } else {
                    activeOutputModel.calculatorValue.value = separator
                }
            }
        }
    }

    // Helper function to handle input based on the current default separator
    private fun inputDigit(
        activeOutputModel: CalculatorOutputModel,
        digitString: String,
        onNoSeparator: () -> Unit
    ) {
        // Inserts a decimal digit just before the suffix: with decimalPosition 5, suffix length 3
        // and decimalInputIndex 0, the digit goes to index 2, so "12"+suffix becomes "124"+suffix.
        val separator = CalculatorInputController.getTrailingSuffix(decimalSeparator, activeOutputModel.isInteger)

        if (separator.isNotEmpty()) {
            try {
                // Once decimalInputIndex reaches decimalPlaces, further digits are dropped. If
                // replaceRange throws because the position is out of range, the exception is
                // printed and the value is kept.
                if (activeOutputModel.decimalInputIndex.toInt() < activeOutputModel.decimalPlaces.toInt()) {
                    val positionToInsert =
                        activeOutputModel.decimalPosition.value - separator.length + activeOutputModel.decimalInputIndex
                    activeOutputModel.calculatorValue.value =
                        activeOutputModel.calculatorValue.value.replaceRange(
                            positionToInsert,
                            positionToInsert,
                            digitString
                        )

                    activeOutputModel.decimalInputIndex += 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // With an empty suffix there is nothing to insert before, so the caller decides how to
            // add the digit.
            onNoSeparator()
        }
    }

    /**
     * Checks if more characters can be appended according to limits, then appends the digit.
     */
    private fun appendValue(activeOutputModel: CalculatorOutputModel, currentValueStr: String, digitString: String) {
        // Input stops at decimalPlaces + 10 characters. An empty value takes no zero, so a leading
        // zero can never be typed.
        val maxLength = activeOutputModel.decimalPlaces.toInt() + 10
        if (currentValueStr.length < maxLength) {
            if (currentValueStr.length > 0) {
                if (activeOutputModel.decimalPosition.value < 0) {
                    // With no decimal point, the digit is concatenated to the very end of
                    // calculatorValue.
                    activeOutputModel.calculatorValue.value += digitString
                } else {
                    // Insert into the decimal part; append when there is no separator
                    inputDigit(activeOutputModel, digitString, onNoSeparator = {
                        activeOutputModel.calculatorValue.value += digitString
                    })
                }
            }
        }
    }

    /**
     * Each call rereads calculatorValue and rechecks the limit, so near the limit only one zero
     * may be added.
     */
    private fun appendDoubleZero(activeOutputModel: CalculatorOutputModel) {
        appendValue(activeOutputModel,activeOutputModel.calculatorValue.value, "0")
        appendValue(activeOutputModel,activeOutputModel.calculatorValue.value, "0")
    }


    private fun handleNumberKey(
        orderBaseViewModel: OrderBaseViewModel,
        keyCode: Int,
        activeOutputModel: CalculatorOutputModel,
        keyboardText: String
    ) {
        val currentValueStr = activeOutputModel.calculatorValue.value
        
        when (keyCode) {
            0 -> {
                appendValue(activeOutputModel,currentValueStr, keyboardText)
            }
            // Digits 1 to 9 go through appendInput, which honours isFirstSelect, while 0 and 100
            // go through appendValue, which does not.
            1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                appendInput(orderBaseViewModel,activeOutputModel,currentValueStr, keyboardText)
            }

            // double zero
            100 -> {
                appendDoubleZero(activeOutputModel)
            }

            // decimal point
            101, 102 -> {
                // A second decimal press is ignored.
                if (activeOutputModel.decimalPosition.value < 0) {
                    if (currentValueStr.isEmpty()) {
                        // On an empty value this builds the bare suffix, so the decimal digits
                        // have something to go before.
                        appendInput(orderBaseViewModel,activeOutputModel,currentValueStr, "")
                    }else{
                        // Clearing the flag here makes the next digit extend the existing value
                        // rather than replace it.
                        orderBaseViewModel.calculator.value.isFirstSelect = false
                    }
                    // decimalPosition records the full length including the suffix, and inputDigit
                    // and backspace subtract the suffix length from it.
                    activeOutputModel.decimalPosition.value = activeOutputModel.calculatorValue.value.length
                    activeOutputModel.decimalInputIndex = 0
                }
            }
            else -> {}
        }
        // Runs after every number key, even when the key changed nothing.
        formatShowText(orderBaseViewModel, activeOutputModel)
    }

    private fun formatShowText(orderBaseViewModel: OrderBaseViewModel, activeOutputModel: CalculatorOutputModel) {
        // An empty value blanks the display without calling MoneyParser.
        if (activeOutputModel.calculatorValue.value.isNotEmpty()) {
            activeOutputModel.formatShowText(MoneyParser.parseAmount(activeOutputModel.calculatorValue.value, activeOutputModel.decimalPosition.value))
        } else {
            activeOutputModel.showText.value = ""
        }
    }

    private fun handleActionKey(
        orderBaseViewModel: OrderBaseViewModel,
        keyCode: Int,
        activeOutputModel: CalculatorOutputModel,
        onResult: ((String) -> Unit)?
    ) {
        val currentValueStr = activeOutputModel.calculatorValue.value
        
        when (keyCode) {
            // backspace
            103 -> {
                backspace(activeOutputModel)
                formatShowText(orderBaseViewModel, activeOutputModel)
            }
            // clear
            104 -> {
                // Resets all four pieces of editing state but leaves isFirstSelect unchanged, and
                // does not refresh the display through formatShowText.
                activeOutputModel.calculatorValue.value = ""
                activeOutputModel.showText.value = ""
                activeOutputModel.decimalPosition.value = -1
                activeOutputModel.decimalInputIndex = 0
            }
            // done
            105 -> {
                // Parses the current text with the current decimalPosition and passes its string
                // form on. Nothing happens when onResult is null.
                onResult?.invoke(MoneyParser.parseAmount(activeOutputModel.calculatorValue.value, activeOutputModel.decimalPosition.value).toString())
            }
            else -> {}
        }
    }

    /**
     * Called externally with a key selection: keyType 1 = number, else action
     */
    fun onKeyPressed(
        keyType: Int,
        viewModel: OrderBaseViewModel,
        keyCode: Int,
        keyboardText: String = "",
        onResult: ((String) -> Unit)? = null
    ) {
        // The panel being edited is whichever model the base view model's calculator currently
        // holds, not a field of this class.
        val activeOutputModel = viewModel.calculator.value.calculatorOutputModel.value
        
        if (keyType == 1) {
            handleNumberKey(viewModel, keyCode, activeOutputModel, keyboardText)
        } else {
            handleActionKey(viewModel, keyCode, activeOutputModel, onResult)
        }
    }



    /**
     * Checks if more characters can be appended according to limits, then inserts the digit before the separator.
     */
    private fun appendInput(orderBaseViewModel: OrderBaseViewModel,activeOutputModel: CalculatorOutputModel, currentValueStr: String, digitString: String) {
        // Digits 1 to 9, and the decimal key on empty input, are placed before the suffix here.
        val separator = CalculatorInputController.getTrailingSuffix(decimalSeparator, activeOutputModel.isInteger)
        val maxLength = activeOutputModel.decimalPlaces.toInt() + 10

        if (currentValueStr.length < maxLength) {
            if (activeOutputModel.decimalPosition.value < 0) {
                if (currentValueStr.isNotEmpty()) {
                    // While isFirstSelect is set, as judged by BooleanUtils.isTrue, the first
                    // digit replaces the whole previous value and clears the flag.
                    if (BooleanUtils.isTrue(orderBaseViewModel.calculator.value.isFirstSelect)) {
                        orderBaseViewModel.calculator.value.isFirstSelect = false
                        activeOutputModel.calculatorValue.value = digitString + separator

                    }  else {
                        // Otherwise the suffix is stripped, the digit added and the suffix
                        // restored: "12"+suffix becomes "123"+suffix.
                        activeOutputModel.calculatorValue.value = currentValueStr.substring(0,currentValueStr.length - separator.length) + digitString + separator
                    }
                } else {
                    orderBaseViewModel.calculator.value.isFirstSelect = false
                    // On an empty value this yields digit plus suffix, or just the suffix when
                    // digitString is "".
                    activeOutputModel.calculatorValue.value = currentValueStr + digitString + separator
                }
            } else {
                // With a decimal point active, a first-select digit also discards the point and
                // starts a new integer value.
                if (BooleanUtils.isTrue(orderBaseViewModel.calculator.value.isFirstSelect)) {
                    orderBaseViewModel.calculator.value.isFirstSelect = false
                    activeOutputModel.decimalPosition.value = -1
                    activeOutputModel.decimalInputIndex = 0
                    activeOutputModel.calculatorValue.value = digitString + separator
                }else{
                    inputDigit(activeOutputModel, digitString, onNoSeparator = {
                        orderBaseViewModel.calculator.value.isFirstSelect = false
                        activeOutputModel.calculatorValue.value = currentValueStr + digitString + separator
                    })
                }
            }
        }
    }
}
