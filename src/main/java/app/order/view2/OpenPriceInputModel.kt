/*
 * Holds open-price input state as a Compose-observable calculator output, which starts with
 * isFirstPress set, plus a first-select flag.
 */
package app.order.view2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * isFirstSelect is a plain var, so changing it does not trigger recomposition the way writing
 * calculatorOutputModel.value does.
 */
data class OpenPriceInputModel(
    val calculatorOutputModel: MutableState<CalculatorOutputModel> = mutableStateOf(CalculatorOutputModel(isFirstPress = true)),
    var isFirstSelect: Boolean = false
)
