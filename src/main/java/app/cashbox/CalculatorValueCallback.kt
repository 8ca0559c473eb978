/*
 * Adapts a calculator output callback into a string callback: each call forwards the invoked
 * output's calculator value text to onValue.
 */
package app.cashbox

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

class CalculatorValueCallback(
    private val onValue: (String) -> Unit,
    private val model: CalculatorOutputModel
) : (CalculatorOutputModel) -> Unit {

    private fun handleOutput(output: CalculatorOutputModel) {
        onValue(output.calculatorValue.value)
    }

    override fun invoke(output: CalculatorOutputModel) {
        handleOutput(output)
    }
}
