package app.billinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors2
import theme.AppShapes

/**
 * The number pad for entering an amount outside the bill (e.g. a bar tab's pre-auth amount): the
 * number grid and a delete / clear / done column. Done hands the entered amount, in minor units
 * as text, to [callback] (CalculatorViewModel's done key with no bill mode active). With
 * [useTextButton] the keys that have a label show it instead of their icon.
 */
@Composable
fun calculatorNumberViewWithAmount(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    useTextButton: Boolean = false,
    callback: (String) -> Unit,
) {
    val keys = remember(useTextButton) {
        if (useTextButton) {
            calculatorViewModel.clearKeys.map { if (it.textId != 0) it.copy(painterId = 0) else it }
        } else {
            calculatorViewModel.clearKeys
        }
    }
    Row(
        modifier = Modifier
            .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
            .fillMaxWidth()
            .height(200.dp)
            .background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        calculatorNumberView(billViewModel, calculatorViewModel)
        Box(modifier = Modifier.width(82.dp)) {
            calculatorSpecialView(
                billViewModel,
                calculatorViewModel,
                keys,
                onSpecialClick = callback
            )
        }
    }
}
