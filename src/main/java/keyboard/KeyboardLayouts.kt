package keyboard

import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import theme.AppColors

/** The keypads the number editors lay out, row by row. */
object KeyboardLayouts {

    /**
     * Four rows of three keys: digits 1-9, then delete (keyboardNumber 103), 0 and confirm (105).
     * Digit keys are CalculatorNumberModel, the two others CalculatorSpecialModel.
     */
    fun numberPadRows(): List<List<Any>> = listOf(
        listOf(
            CalculatorNumberModel("1", 1),
            CalculatorNumberModel("2", 2),
            CalculatorNumberModel("3", 3),
        ),
        listOf(
            CalculatorNumberModel("4", 4),
            CalculatorNumberModel("5", 5),
            CalculatorNumberModel("6", 6),
        ),
        listOf(
            CalculatorNumberModel("7", 7),
            CalculatorNumberModel("8", 8),
            CalculatorNumberModel("9", 9),
        ),
        listOf(
            CalculatorSpecialModel(
                keyboardNumber = 103,
                backgroundColor = AppColors.deleteKey,
                painterId = R.drawable.ic_back_clear
            ),
            CalculatorNumberModel("0", 0),
            CalculatorSpecialModel(
                keyboardNumber = 105,
                backgroundColor = AppColors.applyKey,
                painterId = R.drawable.ic_checkout_complete
            ),
        ),
    )
}
