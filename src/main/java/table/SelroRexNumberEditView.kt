/*
 * Collects a number of up to two digits typed on a number keyboard and shows it beside the table
 * number, or `defaultNumber` while nothing has been typed. The keyboard callbacks change a
 * remembered digit list and a tip flag, and recomposition redraws the display row and the limit
 * tip from them. On confirm, the default is passed on when no digit was typed. Otherwise the typed
 * value is passed on only if it lies in 1 to 30, and any other value shows the limit tip instead.
 */
package table

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.table.view.SelroRexNumberKeyboardView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun SelroRexNumberEditView(
    defaultNumber: Int,
    tableNumber: String,
    onConfirm: (Int) -> Unit
) {
    // Digits are kept in typed order in a state list, so each add or clear triggers recomposition.
    // A leading zero is never stored and at most two entries are kept, so the joined value ranges
    // from 1 to 99.
    val numList = remember { mutableStateListOf<Int>() }
    // This flag is set only by an out-of-range confirm, and it is reset by the next accepted digit
    // or by clear.
    val showLimitTip = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(color = Color.White)
                .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
                .padding(start = 16.dp, top = 12.dp, end = 24.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_table_number),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                Text(
                    text = tableNumber, style = AppTypography.contentStyle().copy(
                        color = AppColors2.textColor()
                    )
                )
            }
            // For example, digits [1, 2] display "12". With no digits the default is displayed,
            // which matches what confirm would send.
            Text(
                text = if (numList.isEmpty()) defaultNumber.toString() else numList.joinToString(""),
                style = AppTypography.contentStyle().copy(
                    color = AppColors2.textColor()
                )
            )
        }

        // The fixed 24dp height keeps the layout from shifting when the tip appears or disappears.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showLimitTip.value) {
                Text(
                    text = stringResource(id = R.string.seat_order_people_number_limit_tips),
                    style = AppTypography.tipsStyle().copy(
                        color = AppColors2.tipsColor()
                    ),
                )
            }
        }

        SelroRexNumberKeyboardView(
            onInput = {
                if (numList.isEmpty() && it == "0") {
                    // A zero as the first digit is dropped, so "05" cannot be entered. A later
                    // zero, as in 10, is still accepted.
                    return@SelroRexNumberKeyboardView
                }
                if (numList.size >= 2) {
                    // A third digit is ignored silently, and no tip is shown for it.
                    return@SelroRexNumberKeyboardView
                }
                numList.add(it.toInt())
                showLimitTip.value = false
            },
            onConfirm = {
                if (numList.isEmpty()) {
                    // The default is confirmed without the 1 to 30 range check.
                    onConfirm.invoke(defaultNumber)
                } else {
                    // Parsing cannot overflow because at most two digits are held. For example,
                    // [3, 5] gives 35.
                    val num = numList.joinToString("").toInt()
                    if (num in 1..30) {
                        onConfirm.invoke(num)
                    } else {
                        // Nothing is confirmed and the digits are kept, so the user must clear
                        // them before retyping.
                        showLimitTip.value = true
                    }
                }
            }, onClear = {
                numList.clear()
                showLimitTip.value = false
            }
        )
    }
}
