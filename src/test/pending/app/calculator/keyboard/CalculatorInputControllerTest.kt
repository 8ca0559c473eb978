package app.calculator.keyboard

import app.common.util.PriceFormatter
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The calculator keypad's entry rules (two decimal places, so no trailing suffix): what a key
 * press adds to the typed value, how long the value may grow, and what delete and clear leave.
 */
class CalculatorInputControllerTest {

    private fun press(controller: CalculatorInputController, model: CalculatorOutputModel, vararg keys: String) {
        keys.forEach { key ->
            when (key) {
                "00" -> controller.handleKeyInput(model, 100, key)
                else -> controller.handleKeyInput(model, key.toInt(), key)
            }
        }
    }

    @Test
    fun digitsAppendWithoutALeadingZeroAndStopAtTheLengthCap() {
        PriceFormatter.defaultDecimalPlaces = 2
        val controller = CalculatorInputController()
        val model = CalculatorOutputModel()

        press(controller, model, "0", "00")
        assertEquals("", model.calculatorValue.value)

        press(controller, model, "1", "2", "00", "0")
        assertEquals("12000", model.calculatorValue.value)

        // The value holds at most decimal places + 10 characters; further digits are dropped.
        press(controller, model, "9", "9", "9", "9", "9", "9", "9", "9", "9")
        assertEquals("120009999999", model.calculatorValue.value)
        press(controller, model, "00")
        assertEquals(12, model.calculatorValue.value.length)
    }

    @Test
    fun deleteRemovesTheLastDigitAndClearEmptiesEverything() {
        PriceFormatter.defaultDecimalPlaces = 2
        val controller = CalculatorInputController()
        val model = CalculatorOutputModel()

        press(controller, model, "1", "2", "3")
        controller.dispatchKeyAction(model, 103)
        assertEquals("12", model.calculatorValue.value)
        controller.dispatchKeyAction(model, 103)
        controller.dispatchKeyAction(model, 103)
        assertEquals("", model.calculatorValue.value)

        press(controller, model, "4", "5")
        controller.handleKeyInput(model, 101, PriceFormatter.decimalSeparator)
        controller.dispatchKeyAction(model, 104)
        assertEquals("", model.calculatorValue.value)
        assertEquals("", model.showText.value)
        assertEquals(-1, model.decimalPosition.value)
    }
}
