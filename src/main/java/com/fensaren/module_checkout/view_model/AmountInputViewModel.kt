/*
 * Drives an amount keypad built on Compose state: digit and special-key codes from the UI come
 * into onKeyPress, which edits the active CalculatorOutputModel's raw string and then reformats
 * its display text. Mode 0 edits the main model and mode 1 edits the secondary model, which is
 * capped at 100 and shown with a percent sign. After each key press or externally applied value,
 * the main model is passed to the listener registered by bindListener. An optional max value,
 * where -1 means unset, clamps mode-0 input and blocks the done key (code 199) when the amount is
 * over it.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import app.calculator.keyboard.CalculatorInputController
import app.common.util.PriceFormatter
import app.common.util.ToastUtil
import app.format.AppConfig
import app.pricing.MoneyParser
import com.fensaren.module_checkout.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import java.math.BigDecimal
import theme.AppColors2

class AmountInputViewModel : ViewModel() {

    /**
     * 0 selects the main model and 1 the secondary one. Only setMode writes it, and resetInput
     * sets it back to 0.
     */
    private val mode = mutableStateOf(0)

    private var onModelChanged: ((CalculatorOutputModel) -> Unit)? = null

    /**
     * The region code is read once, when the view model is built. It chooses the trailing suffix
     * and puts the percent sign before the number for "TR".
     */
    private val countryCode: String = AppConfig.getRegionCode()

    private val maxValue = mutableStateOf(-1L)

    private val mainModel = mutableStateOf(
        CalculatorOutputModel()
    )

    /**
     * This is true after applyCalculatorValue stores a value. The next key press other than 199
     * then clears the main model before applying the key.
     */
    private val isEntering = mutableStateOf(false)

    private val secondaryModel =
    mutableStateOf(
        CalculatorOutputModel(decimalPlaces = 2)
    )

    private val keyboardEnabled = mutableStateOf(true)

    /**
     * The last row has only two keys. The "00" key carries code 100, which handleKeyPress sends to
     * appendDoubleZero.
     */
    private val keypadRows: List<List<CalculatorNumberModel>> = listOf(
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
            CalculatorNumberModel("0", 0),
            CalculatorNumberModel("00", 100)
        )
    )

    private val specialKeys: List<CalculatorSpecialModel> = listOf(
        CalculatorSpecialModel(keyboardNumber = 103, painterId = R.drawable.ic_back_clear),
        CalculatorSpecialModel(keyboardNumber = 104, textId = R.string.bill_discount_clear, painterId = R.drawable.ic_clear_to_zero),
        CalculatorSpecialModel(
            keyboardNumber = 199,
            backgroundColor = AppColors2.accentColor(),
            textColor = Color.White,
            textId = R.string.calculator_done,
            painterId = R.drawable.ic_checkout_complete,
            weight = 2f
        )
    )

    fun getMainModel(): CalculatorOutputModel = mainModel.value

    fun isKeyboardEnabled(): Boolean = keyboardEnabled.value

    fun getMaxValue(): Long = maxValue.value

    fun setMode(mode: Int) {
        this.mode.value = mode
    }

    fun setEntering(isEntering: Boolean) {
        this.isEntering.value = isEntering
    }

    fun setMaxValueOrUnset(maxValue: Long?) {
        setMaxValue(if (maxValue != null && maxValue > 0) maxValue else -1L)
    }

    fun getKeypadRows(): List<List<CalculatorNumberModel>> = keypadRows

    fun getSecondaryModel(): CalculatorOutputModel = secondaryModel.value

    fun getSpecialKeys(): List<CalculatorSpecialModel> = specialKeys

    fun getMode(): Int = mode.value

    fun getActiveModel(): CalculatorOutputModel {
        return if (mode.value == 0) mainModel.value else secondaryModel.value

    }
    /**
     * A null, zero or negative value clears the input and returns to mode 0. A positive value is
     * written into the current main model object, and the listener is told in both cases.
     */
    fun applyCalculatorValue(calculatorValue: Long?) {
        if (calculatorValue == null || calculatorValue <= 0) {
            resetInput()
        } else {
            setEntering(true)
            setMainModel(formatModelValue(calculatorValue, getMainModel()))
        }
        onModelChanged?.invoke(getMainModel())
    }
    /**
     * Changes the given model in place and returns that same instance, so setMainModel in
     * applyCalculatorValue assigns the object it already holds.
     */
    fun formatModelValue(calculatorValue: Long, calculatorOutputModel: CalculatorOutputModel): CalculatorOutputModel {
        calculatorOutputModel.calculatorValue.value = calculatorValue.toString()
        calculatorOutputModel.formatShowText(
            MoneyParser.parseAmount(calculatorOutputModel.calculatorValue.value, calculatorOutputModel.decimalPosition.value)
        )
        return calculatorOutputModel
    }

    /**
     * Registering a listener also resets the keyboard, max value and both models. Views bound to
     * the earlier models stop seeing updates.
     */
    fun bindListener(listener: ((CalculatorOutputModel) -> Unit)? = null) {
        this.onModelChanged = listener
        setKeyboardEnabled(true)
        setMaxValue(-1L)
        setMainModel(CalculatorOutputModel())
        setSecondaryModel(CalculatorOutputModel(decimalPlaces = 2))
    }

    fun isEntering(): Boolean = isEntering.value
    /**
     * activeModel is read before any reset. The done key skips the reset so a value set through
     * applyCalculatorValue can be confirmed as it stands.
     */
    fun onKeyPress(type: Int, key: Int, keyboardText: String = "", plainCall: ((Long) -> Unit)? = null) {
        val activeModel = getActiveModel()
        if(isEntering() && key != 199){
            resetInput()
        }
        if (type == 1) {
            handleKeyPress(key, activeModel, keyboardText)
        } else {
            handleSpecialKey(key, activeModel, plainCall)
        }
        // Only the main model is reported, even when the key edited the secondary one.
        onModelChanged?.invoke(getMainModel())
    }

    fun handleSpecialKey(key: Int, activeModel: CalculatorOutputModel, plainCall: ((Long) -> Unit)?) {
        when (key) {
            103 -> {
                deleteDigit(activeModel)
                updateDisplay(activeModel)
            }

            // Clears only the active model and leaves mode and isEntering as they are, unlike
            // resetInput.
            104 -> {
                activeModel.showText.value = ""
                activeModel.calculatorValue.value = ""
                activeModel.decimalInputIndex = 0
                activeModel.diffMoney = 0
            }

            199 -> {
                // Example: with max 5000, an amount of 6000 shows the toast and returns without
                // calling plainCall. With max -1 there is no check.
                val plainAmount = CalculatorInputController.computeValueId(activeModel) + activeModel.diffMoney
                if (plainAmount > getMaxValue() && getMaxValue() > 0) {
                    ToastUtil.showPlainFormat(
                        R.string.bill_discount_dialog_discount_max,
                        PriceFormatter.formatWithCurrency(getMaxValue())
                    )
                    return
                }
                plainCall?.invoke(plainAmount)
            }
        }
    }

    fun handleKeyPress(key: Int, activeModel: CalculatorOutputModel, preKey: String) {
        val inputValue: String = activeModel.calculatorValue.value
        when (key) {
            100 -> {
                appendDoubleZero(activeModel)
            }

            0 -> {
                appendDigit(activeModel, inputValue, preKey)
            }

            1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                insertDigit(activeModel, inputValue, preKey)
            }
        }
        updateDisplay(activeModel)
    }

    // Removes the last digit entered before the trailing suffix.
    fun deleteDigit(model: CalculatorOutputModel) {
        // The suffix is the same one insertDigit adds. With a four-character value and a
        // two-character suffix, removeIndex is 1, so the second character is dropped. An index of
        // 0 or less empties the value.
        val trailing = CalculatorInputController.getTrailingSuffix(countryCode, model.isInteger)
        val removeIndex = model.calculatorValue.value.length - 1 - trailing.length
        if (removeIndex > 0) {
            val sb = StringBuilder()
            model.calculatorValue.value.forEachIndexed { index, c ->
                if (index != removeIndex) sb.append(c)
            }
            model.calculatorValue.value = sb.toString()
        } else {
            model.calculatorValue.value = ""
        }
    }

    fun appendDigit(model: CalculatorOutputModel, value: String, preKey: String) {
        // The limit counts the whole raw string, suffix included. With 2 decimal places it is 12
        // characters.
        val maxLength = model.decimalPlaces + 10
        // A zero is never added to an empty value, so input cannot start with 0.
        if (value.length < maxLength && value.isNotEmpty()) {
            model.calculatorValue.value += preKey
        }
    }

    fun appendDoubleZero(model: CalculatorOutputModel) {
        // Each call reads the updated value. At length 11 of 12, only the first zero is added.
        appendDigit(model, model.calculatorValue.value, "0")
        appendDigit(model, model.calculatorValue.value, "0")
    }

    fun insertDigit(model: CalculatorOutputModel, value: String, preKey: String) {
        val trailing = CalculatorInputController.getTrailingSuffix(countryCode, model.isInteger)
        val maxLength = model.decimalPlaces + 10
        if (value.length < maxLength) {
            if (value.isNotEmpty()) {
                // Removes the suffix, places the digit in front of it and puts the suffix back on.
                val base = value.substring(0, value.length - trailing.length)
                model.calculatorValue.value = base + preKey + trailing
            } else {
                model.calculatorValue.value = value + preKey + trailing
            }
        }
    }

    fun updateDisplay(model: CalculatorOutputModel) {
        if (model.calculatorValue.value.isNotEmpty()) {
            val plainMoney: Long = MoneyParser.parseAmount(model.calculatorValue.value, model.decimalPosition.value)
            model.formatShowText(plainMoney)
            // Mode 1 caps the value at 100 times the accuracy multiplier and resets the raw value
            // and the display to 100.
            if (getMode() == 1) {
                // Percentage input is capped at 100%.
                val maxRate = BigDecimal.valueOf(100).multiply(
                    PriceFormatter.accuracyMultiplierBigDecimal
                ).toLong()
                if (plainMoney > maxRate) {
                    model.calculatorValue.value = "100" + PriceFormatter.accuracyZeroPattern
                    model.showText.value = "100"
                }
                if (countryCode != "TR") {
                    model.showText.value = model.showText.value + "%"
                } else {
                    model.showText.value = "%" + model.showText.value
                }
            } else if (getMode() == 0 && getMaxValue() > 0 && plainMoney > getMaxValue()) {
                applyNumericValue(getMaxValue(), model)
            }
        } else {
            model.showText.value = ""
        }
    }

    /**
     * Stores the plain number without the trailing suffix and sets isFirstPress before formatting
     * the display.
     */
    fun applyNumericValue(value: Long, model: CalculatorOutputModel) {
        model.calculatorValue.value = value.toString()
        model.isFirstPress = true
        model.formatShowText(value)
    }

    /**
     * Always clears the main model, even in mode 1, and then goes back to mode 0.
     */
    fun resetInput() {
        getMainModel().showText.value = ""
        getMainModel().calculatorValue.value = ""
        getMainModel().decimalInputIndex = 0
        getMainModel().diffMoney = 0
        setMode(0)
        setEntering(false)
    }

    fun setMainModel(model: CalculatorOutputModel) {
        mainModel.value = model
    }

    fun setKeyboardEnabled(enabled: Boolean) {
        keyboardEnabled.value = enabled
    }

    fun setMaxValue(value: Long) {
        maxValue.value = value
    }

    fun setSecondaryModel(model: CalculatorOutputModel) {
        secondaryModel.value = model
    }

}
