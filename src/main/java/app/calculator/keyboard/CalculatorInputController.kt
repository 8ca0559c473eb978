/*
 * Turns calculator key presses into an amount string held in a CalculatorOutputModel and refreshes
 * the model's display text. handleKeyInput sends digit, double-zero and decimal keys to
 * insertDigit or appendInput, and dispatchKeyAction handles delete, clear and OK. Digits are added
 * at the end in integer mode, and go through insertAtCursor once decimalPosition is set. Every
 * method reads and updates the same model state: calculatorValue, decimalPosition (-1 outside
 * decimal mode) and decimalInputIndex. When defaultDecimalPlaces is 0, a suffix from
 * getTrailingSuffix is kept at the end of the value, and listeners set through configureListeners
 * can replace the default handling.
 */
package app.calculator.keyboard

import android.annotation.SuppressLint
import app.calculator.CalculatorKeys
import app.format.AppConfig
import app.pricing.MoneyParser
import app.common.util.PriceFormatter
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * 计算器输入控制器
 */
class CalculatorInputController {

    /**
     * Passed to getTrailingSuffix, which never reads it, so the suffix depends only on
     * PriceFormatter.defaultDecimalPlaces.
     */
    private val initialValue: String = AppConfig.getRegionCode()

    init {
        // The rows list is shared through CalculatorKeys, and adding the row takes its size past
        // 3, so a second controller does not append the bottom row again.
        if (CalculatorKeys.getNumberRows().size == 3) {

            val list =
                arrayOf(CalculatorNumberModel("0", 0, 2f), CalculatorNumberModel("00", 100)).toMutableList()
            val suffix = getTrailingSuffix(initialValue)
            // The suffix is always empty when defaultDecimalPlaces > 0, so this holds whenever
            // amounts take decimals; with 0 places the row keeps only the 0 and 00 keys.
            if (PriceFormatter.defaultDecimalPlaces > 0 && suffix.isEmpty()) {
                // The decimal key takes the third column, so the 0 key no longer spans two.
                list[0] = CalculatorNumberModel("0", 0)
                list.add(CalculatorNumberModel(PriceFormatter.decimalSeparator, 101))
            }
            CalculatorKeys.getNumberRows().add(list.toTypedArray())
        }
    }

    /**
     * 数字输入监听器
     */
    class ListenerBuilder {
        /**
         * When set, this takes over every key handled by handleKeyInput, and the default insertion
         * and updateShowText are skipped.
         */
        var digitListener: ((CalculatorOutputModel, Int, String) -> Unit)? = null
        /**
         * When set, this takes over delete, clear and OK in dispatchKeyAction, so actionListener
         * is not invoked either.
         */
        var keyListener: ((CalculatorOutputModel, Int) -> Unit)? = null
        var actionListener: ((CalculatorOutputModel) -> Unit)? = null

        /**
         * 设置确认按钮的点击事件
         */
        fun onOkClick(okClick: (CalculatorOutputModel) -> Unit) {
            actionListener = okClick
        }
    }

    /**
     * 监听器构建
     */
    lateinit var listenerBuilder: ListenerBuilder

    /**
     * 按键输入（整数、小数）
     */
    @SuppressLint("SwitchIntDef")
    fun handleKeyInput(
        outputModel: CalculatorOutputModel,
        keyCode: Int,
        keyboardText: String
    ) {
        if (::listenerBuilder.isInitialized) {
            listenerBuilder.digitListener?.let {
                return it(outputModel, keyCode, keyboardText)
            }
        }
        val targetValue = outputModel.calculatorValue.value
        // Key 0 goes through appendInput, which ignores it on an empty value so no leading zero is
        // entered; keys 1 to 9 may start a value.
        when (keyCode) {
            // 数字 0
            0 -> appendInput(outputModel, targetValue, keyboardText)

            // 数字 1 到 9
            in 1..9 -> insertDigit(outputModel, targetValue, keyboardText)

            // 双零键
            100 -> appendDoubleZero(outputModel)

            // 小数点键
            101, 102 -> {
                // Only the first decimal key press counts; later presses leave the position and
                // count unchanged.
                if (outputModel.decimalPosition.value < 0) {
                    if (targetValue.isEmpty()) {
                        // On an empty value this adds only the suffix, which is empty whenever a
                        // decimal key is shown, so the point sits at position 0.
                        insertDigit(outputModel, targetValue, "")
                    }
                    // Digits from this index on are decimals, and decimalInputIndex counts how
                    // many of them have been typed.
                    outputModel.decimalPosition.value = outputModel.calculatorValue.value.length
                    outputModel.decimalInputIndex = 0
                }
            }

            else -> Unit
        }
        updateShowText(outputModel)
    }

    /**
     * 删除输入的数值
     */
    fun deleteLastChar(model: CalculatorOutputModel) {
        val suffix = getTrailingSuffix(initialValue)
        if (model.decimalPosition.value < 0) {
            // For example, "12" with an empty suffix gives index 1 and leaves "1", while a single
            // digit gives index 0 and clears the value.
            val deleteIndex = model.calculatorValue.value.length - 1 - suffix.length
            if (deleteIndex > 0) {
                model.calculatorValue.value =
                    model.calculatorValue.value.filterIndexed { index, c -> index != deleteIndex }
            } else {
                model.calculatorValue.value = ""
            }
        } else {
            // For example, with an empty suffix, "12" then the decimal key, then "5", the value is
            // "125", the position is 2 and the index is 1. The first delete removes index 2; the
            // next only leaves decimal mode, keeping "12".
            val deleteIndex = model.decimalPosition.value - 1 - suffix.length + model.decimalInputIndex
            // Deleting when no decimals have been typed only leaves decimal mode, and a value that
            // is just the suffix is cleared.
            model.decimalInputIndex -= 1
            if (model.decimalInputIndex < 0) {
                model.decimalPosition.value = -1
                if (model.calculatorValue.value == suffix) model.calculatorValue.value = ""
                return
            }
            // Index 0 is the first decimal of a value started at the decimal key: "5" typed after
            // the point on an empty value gives 0 - 1 - 0 + 1 = 0, so the value resets to the
            // suffix ("" here).
            if (deleteIndex > 0) {
                model.calculatorValue.value =
                    model.calculatorValue.value.filterIndexed { index, c -> index != deleteIndex }
            } else if (model.decimalPosition.value < 0) {
                model.calculatorValue.value = ""
            } else {
                model.calculatorValue.value = suffix
            }
        }
    }

    /**
     * 小数点插入数值
     */
    fun insertAtCursor(
        model: CalculatorOutputModel,
        input: String,
        calculatorValue: () -> Unit
    ) {
        val suffix = getTrailingSuffix(initialValue)
        // With a suffix, the digit is placed at decimalPosition - suffix.length +
        // decimalInputIndex, before the suffix; without one, the callback appends it.
        if (suffix.isNotEmpty()) {
            try {
                if (model.decimalInputIndex < PriceFormatter.defaultDecimalPlaces) {
                    val insertVal = model.decimalPosition.value - suffix.length + model.decimalInputIndex
                    model.calculatorValue.value =
                        model.calculatorValue.value.replaceRange(insertVal, insertVal, input).toString()
                    model.decimalInputIndex++
                }
            } catch (e: Exception) {
                // An out-of-range index from replaceRange is printed, and the value stays as it
                // was.
                e.printStackTrace()
            }
        } else {
            // Once decimalInputIndex reaches defaultDecimalPlaces, further digits are dropped;
            // with 2 places, a third decimal is ignored.
            if (model.decimalInputIndex < PriceFormatter.defaultDecimalPlaces) {
                calculatorValue.invoke()
                model.decimalInputIndex++
            }
        }
    }

    /**
     * 整数插入数值（仅在已有输入时追加）
     */
    fun appendInput(model: CalculatorOutputModel, targetValue: String, input: String) {
        // 最大长度为小数位数加 10 位
        if (targetValue.length < PriceFormatter.defaultDecimalPlaces + 10 && targetValue.isNotEmpty()) {
            // In decimal mode, the digit also counts against the decimal-place limit in
            // insertAtCursor.
            if (model.decimalPosition.value < 0) {
                model.calculatorValue.value += input
            } else {
                insertAtCursor(model, input) {
                    model.calculatorValue.value += input
                }
            }
        }
    }

    /**
     * 输入两个 0
     */
    fun appendDoubleZero(model: CalculatorOutputModel) {
        // Each call re-reads the value, so the second zero sees the first; near the length or
        // decimal limit, only one zero may be added.
        appendInput(model, model.calculatorValue.value, "0")
        appendInput(model, model.calculatorValue.value, "0")
    }


    /**
     * 插入数字
     */
    fun insertDigit(
        model: CalculatorOutputModel,
        targetValue: String,
        input: String
    ) {
        val suffix = getTrailingSuffix(initialValue)
        // 最大长度为小数位数加 10 位
        if (targetValue.length < PriceFormatter.defaultDecimalPlaces + 10) {
            // In integer mode the digit goes just before the suffix: with suffix S, "12"+S and 3
            // give "123"+S.
            if (model.decimalPosition.value < 0) {
                if (targetValue.isNotEmpty()) {
                    model.calculatorValue.value =
                        targetValue.substring(0, targetValue.length - suffix.length) + input + suffix
                } else {
                    // An empty value starts as the digit followed by the suffix.
                    model.calculatorValue.value += input + suffix
                }
            } else {
                insertAtCursor(model, input) {
                    model.calculatorValue.value += input + suffix
                }
            }
        }
    }

    /**
     * 完成数字输入框的事件监听配置
     */
    fun configureListeners(listenerBuilder: ListenerBuilder.() -> Unit) {
        // A later call replaces all listeners with a new builder, and any listener not set in the
        // block becomes null.
        this.listenerBuilder = ListenerBuilder().apply(listenerBuilder)
    }

    /**
     * 功能键事件处理
     */
    @SuppressLint("SwitchIntDef")
    fun dispatchKeyAction(
        outputModel: CalculatorOutputModel,
        keyCode: Int
    ) {
        if (::listenerBuilder.isInitialized) {
            listenerBuilder.keyListener?.let {
                return it(outputModel, keyCode)
            }
        }
        val targetValue = outputModel.calculatorValue.value
        when (keyCode) {
            // 删除键
            103 -> {
                deleteLastChar(outputModel)
                updateShowText(outputModel)
            }

            // 清空键
            104 -> {
                outputModel.calculatorValue.value = ""
                outputModel.showText.value = ""
                // decimalInputIndex is left as it is; the next decimal key resets it to 0.
                outputModel.decimalPosition.value = -1
            }

            // 确认键
            105 -> {
                if (::listenerBuilder.isInitialized) {
                    // OK reaches actionListener only when keyListener is unset, and with no
                    // builder it does nothing.
                    listenerBuilder.actionListener?.invoke(outputModel)
                }
            }
        }
    }

    companion object {

        /**
         * 默认值
         */
        val defaultValue: String = AppConfig.getRegionCode()

        /**
         * 计算输入的数值
         */
        fun computeValueId(model: CalculatorOutputModel): Long {
            // The text and the point position (-1 outside decimal mode) are passed to
            // MoneyParser.parseAmount.
            return MoneyParser.parseAmount(model.calculatorValue.value, model.decimalPosition.value)
        }

        /**
         * 更新显示文本
         */
        fun updateShowText(calculatorOutputModel: CalculatorOutputModel) {
            // An empty value blanks the display without calling the parser.
            if (calculatorOutputModel.calculatorValue.value.isNotEmpty()) {
                calculatorOutputModel.formatShowText(computeValueId(calculatorOutputModel))
            } else {
                calculatorOutputModel.showText.value = ""
            }
        }

        /**
         * The decimal key's symbol: the currency's decimal separator, or "" when amounts take no
         * decimal places (no decimal key is shown then).
         */
        fun decimalSymbol(countryFlag: String): String {
            // countryFlag is not read; the result depends only on PriceFormatter.
            return if (PriceFormatter.defaultDecimalPlaces > 0) PriceFormatter.decimalSeparator else ""
        }

        /**
         * 获取数值末尾的后缀
         */
        fun getTrailingSuffix(countryFlag: String, isInteger: Boolean = false): String {
            // countryFlag is not read here either; when amounts take decimals, the suffix is empty
            // unless isInteger is true.
            return if (isInteger || PriceFormatter.defaultDecimalPlaces == 0) {
                PriceFormatter.accuracyZeroPattern
            } else {
                ""
            }
        }
    }
}
