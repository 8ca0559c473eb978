package app.calculator.keyboard

import app.common.util.PriceFormatter
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The calculator keypad's entry rules: what a key press adds to the typed value, how long the
 * value may grow, what delete and clear leave, and the amount the typed digits make.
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

    @Test
    fun deleteAfterTheDecimalKeyTakesTheDecimalDigit() {
        PriceFormatter.defaultDecimalPlaces = 2
        val controller = CalculatorInputController()
        val model = CalculatorOutputModel()

        // 12, the decimal key, 5: delete takes the 5 and leaves 12 with the decimal key pressed.
        press(controller, model, "1", "2")
        controller.handleKeyInput(model, 101, PriceFormatter.decimalSeparator)
        press(controller, model, "5")
        controller.dispatchKeyAction(model, 103)
        assertEquals("12", model.calculatorValue.value)
        assertEquals(2, model.decimalPosition.value)
    }

    @Test
    fun deleteRightAfterTheDecimalKeyKeepsTheTypedDigits() {
        PriceFormatter.defaultDecimalPlaces = 2
        val controller = CalculatorInputController()
        val model = CalculatorOutputModel()

        // 12, the decimal key, then delete: only the decimal key is taken back.
        press(controller, model, "1", "2")
        controller.handleKeyInput(model, 101, PriceFormatter.decimalSeparator)
        controller.dispatchKeyAction(model, 103)
        assertEquals("12", model.calculatorValue.value)
        assertEquals(-1, model.decimalPosition.value)
    }

    @Test
    fun typedDigitsAreMinorUnitsAndWholeUnitCurrenciesKeepTheAccuracyZeros() {
        PriceFormatter.defaultDecimalPlaces = 2
        PriceFormatter.accuracyExponent = 2
        val controller = CalculatorInputController()
        val model = CalculatorOutputModel()

        // With decimal places the digits shift in from the right: 1 2 3 4 5 is 123.45.
        press(controller, model, "1", "2", "3", "4", "5")
        assertEquals(12345L, model.getAmount())
        assertEquals("123.45", model.showText.value)

        // Without decimal places each digit is a whole unit: the accuracy's zeros stay last and
        // delete takes the digit before them.
        PriceFormatter.defaultDecimalPlaces = 0
        try {
            val wholeUnits = CalculatorOutputModel()
            press(controller, wholeUnits, "1", "2", "0")
            assertEquals("12000", wholeUnits.calculatorValue.value)
            assertEquals(12000L, wholeUnits.getAmount())
            assertEquals("120", wholeUnits.showText.value)
            controller.dispatchKeyAction(wholeUnits, 103)
            assertEquals("1200", wholeUnits.calculatorValue.value)
            assertEquals("12", wholeUnits.showText.value)
        } finally {
            PriceFormatter.defaultDecimalPlaces = 2
        }
    }
}
