/*
 * Supplies the cells of a calculator-style keypad. It offers three rows of digits, three
 * alternative bottom rows, and rows of special keys in which delete and clear come before an
 * action key whose label varies. Every key carries a code from the legend above, and some keys
 * pass a weight of 2f. Each getter returns the same shared instance on every call, so a change
 * made by one caller is seen by all later callers.
 */
package app.calculator

import androidx.compose.ui.graphics.Color
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import theme.AppColors

// Key codes: 0-9 are digits, 100 = "00", 101 = ",", 102 = ".", 103 = delete, 104 = clear, 105 = action key.
object CalculatorKeys {
    /**
     * Rows from top to bottom hold 1-3, 4-6 and 7-9, and each code equals its digit.
     */
    private val numberRows = mutableListOf(
        arrayOf(
            CalculatorNumberModel("1", 1),
            CalculatorNumberModel("2", 2),
            CalculatorNumberModel("3", 3)
        ),
        arrayOf(
            CalculatorNumberModel("4", 4),
            CalculatorNumberModel("5", 5),
            CalculatorNumberModel("6", 6)
        ),
        arrayOf(
            CalculatorNumberModel("7", 7),
            CalculatorNumberModel("8", 8),
            CalculatorNumberModel("9", 9)
        )
    )

    /**
     * Bottom row with no separator key. "0" passes a third argument of 2f, so the row has two
     * cells instead of three.
     */
    val zeroOnlyKeys = arrayOf(
        CalculatorNumberModel("0", 0, 2f),
        CalculatorNumberModel("00", 100)
    )

    /**
     * Bottom row whose third key is a comma, code 101.
     */
    val zeroCommaKeys = arrayOf(
        CalculatorNumberModel("0", 0),
        CalculatorNumberModel("00", 100),
        CalculatorNumberModel(",", 101)
    )

    /**
     * Bottom row whose third key is a dot, code 102.
     */
    val zeroDotKeys = arrayOf(
        CalculatorNumberModel("0", 0),
        CalculatorNumberModel("00", 100),
        CalculatorNumberModel(".", 102)
    )

    /**
     * Delete (103) shows an icon and clear (104) shows text. The action key (105) uses the primary
     * colors, the done label and weight 2f.
     */
    private val doneKeys = arrayListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.calculator_clear),
        CalculatorSpecialModel(
            105,
            backgroundColor = AppColors.primary,
            textColor = Color.White,
            borderColor = AppColors.border,
            textId = R.string.calculator_done,
            weight = 2f
        )
    )
    private val deleteClearKeys = arrayListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.calculator_clear)
    )
    /**
     * Same cells as doneKeys; only the label of the action key differs.
     */
    private val startShiftKeys = arrayListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.calculator_clear),
        CalculatorSpecialModel(
            105,
            backgroundColor = AppColors.primary,
            textColor = Color.White,
            borderColor = AppColors.border,
            textId = R.string.start_shift,
            weight = 2f
        )
    )

    /**
     * Same cells as doneKeys, with the end-shift label on the action key.
     */
    private val endShiftKeys = arrayListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.calculator_clear),
        CalculatorSpecialModel(
            105,
            backgroundColor = AppColors.primary,
            textColor = Color.White,
            borderColor = AppColors.border,
            textId = R.string.end_shift,
            weight = 2f
        )
    )

    /**
     * Same cells as doneKeys, with the confirm label on the action key.
     */
    private val confirmKeys = arrayListOf(
        CalculatorSpecialModel(103, painterId = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(104, textId = R.string.calculator_clear),
        CalculatorSpecialModel(
            105,
            backgroundColor = AppColors.primary,
            textColor = Color.White,
            borderColor = AppColors.border,
            textId = R.string.common_confirm,
            weight = 2f
        )
    )

    /**
     * Returns the shared list itself, so a caller that edits it changes the rows for everyone.
     */
    fun getNumberRows(): MutableList<Array<CalculatorNumberModel>> {
        return numberRows
    }

    fun getDoneKeys(): ArrayList<CalculatorSpecialModel> {
        return doneKeys
    }

    fun getStartShiftKeys(): ArrayList<CalculatorSpecialModel> {
        return startShiftKeys
    }

    fun getEndShiftKeys(): ArrayList<CalculatorSpecialModel> {
        return endShiftKeys
    }

    fun getConfirmKeys(): ArrayList<CalculatorSpecialModel> {
        return confirmKeys
    }
}
