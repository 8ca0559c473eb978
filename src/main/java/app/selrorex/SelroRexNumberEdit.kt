/*
 * Shows a party-size editor for one table: a header with the table number and the current count,
 * an optional limit warning, and a keypad built from KeyboardLayouts.numberPadRows(). Typed digits
 * are kept in a remembered list, and while that list is empty the passed-in number is both shown
 * and confirmed. Digit keys call addNumber, the special key with code 103 calls removeLastNumber,
 * and every other special key calls confirmNumber. The three helpers share the digit list and a
 * boolean limit flag: confirmNumber raises the flag, and any later edit lowers it.
 */
package app.selrorex

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import keyboard.KeyboardLayouts
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import theme.StatusColors
import widget.KeyButtons

@Composable
fun SelroRexNumberEditView(
    number: Int,
    tableNumber: String,
    onConfirm: (Int) -> Unit
) {
    // Holds the typed digits in order, most significant first. It is remembered with no key, so it
    // keeps its contents across recompositions even if number changes.
    val inputList = remember { mutableStateListOf<Int>() }

    // 标记是否超过了限制的人数
    val limitState = remember {
        mutableStateOf(false)
    }


    // Joining the digits gives the displayed value, e.g. [1, 2] shows "12". With nothing typed
    // yet, the caller's current count is shown instead.
    val peopleNumber = if (inputList.isEmpty()) number.toString() else inputList.joinToString("") //要展示的人数

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(60.dp)
                .background(Color.White,RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically

        ) {

            //桌子号
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(R.drawable.ic_table_number),
                contentDescription = null,
            )
            Text(
                text = tableNumber,
                style = AppTypography.labelStyle().copy(AppColors.primaryText()),
                modifier = Modifier.weight(1f)
            )

            //人数
            Text(
                modifier = Modifier.weight(1f),
                text = peopleNumber,
                textAlign = TextAlign.End,
                style = AppTypography.numberStyle().copy(AppColors.primaryText()),
            )
        }
        // Reading the state here makes the column recompose when the flag changes, so the tip
        // appears and disappears without other input.
        if (limitState.value) {
            Text(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                text = stringResource(id = R.string.seat_order_people_number_limit_tips),
                textAlign = TextAlign.End,
                style = AppTypography.tipStyle().copy(StatusColors.warningText()),
            )
        }
        Spacer(modifier = Modifier.size(20.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each element is one keypad row, and each key in it is matched by its model type
            // below.
            KeyboardLayouts.numberPadRows().forEach { et ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .height(60.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    et.forEach {
                        when (it) {
                            is CalculatorSpecialModel -> {
                                // Both special-key branches share these modifiers, so the special
                                // keys have the same width as the digit keys.
                                val modifier = Modifier.width(139.dp).fillMaxHeight().clip(AppShapes.keyShape())
                                val modifier1 = Modifier.padding(horizontal = 12.dp)
                                // 103 为删除键
                                if (it.keyboardNumber == 103) {
                                    KeyButtons.CalculatorKey(
                                        modifier = modifier,
                                        iconModifier = modifier1,
                                        painter = painterResource(it.painterId),
                                        backgroundColor = it.backgroundColor,
                                        showIcon = true,
                                        onClick = {
                                            removeLastNumber(inputList, limitState)
                                        }
                                    )
                                } else {
                                    // Any special key other than 103 acts as confirm. The limit of
                                    // 20 passed below is the only range check before onConfirm.
                                    KeyButtons.CalculatorKey(
                                        modifier = modifier,
                                        iconModifier = modifier1,
                                        painter = painterResource(it.painterId),
                                        backgroundColor = it.backgroundColor,
                                        showIcon = true,
                                        onClick = {
                                            confirmNumber(
                                                inputList,
                                                onConfirm,
                                                number,
                                                20,  // 最大人数
                                                limitState
                                            )
                                        }
                                    )
                                }
                            }

                            is CalculatorNumberModel -> {
                                // The key object itself is passed to addNumber, which reads its
                                // text as the digit.
                                KeyButtons.CalculatorKey(
                                    modifier = Modifier.width(139.dp)
                                        .fillMaxHeight()
                                        .clip(AppShapes.keyShape()),
                                    backgroundColor = AppColors.keyBackground(),
                                    text = it.text,
                                    textStyle = AppTypography.labelStyle().copy(Color.White),
                                    onClick = {
                                        addNumber(inputList, it, limitState)
                                    }
                                )
                            }

                            else -> {}
                        }
                    }
                }
            }
        }


    }
}

/**
 * Drops the most recent digit. On an empty list it only clears the warning.
 */
private fun removeLastNumber(
    inputList: SnapshotStateList<Int>,
    limitState: MutableState<Boolean>
) {
    if (inputList.isNotEmpty()) {
        inputList.removeAt(inputList.lastIndex)
    }

    // Clearing the flag unconditionally means a delete press always hides the warning, even when
    // the list was already empty.
    limitState.value = false
}

/**
 * Delivers the chosen count to onConfirm, or raises the limit flag without calling onConfirm.
 */
private fun confirmNumber(
    inputList: SnapshotStateList<Int>,
    onConfirm: (Int) -> Unit,
    number: Int,
    limitNumber: Int,
    limitState: MutableState<Boolean>
) {
    // With no typed digits, the original number is confirmed unchanged, without any range check.
    if (inputList.isEmpty()) {
        onConfirm(number)
    } else {
        // For example, [1, 8] joins to "18" and gives 18. addNumber allows at most two digits and
        // never a leading zero, so this value lies in 1..99.
        val inputNumber = inputList.joinToString("").toInt()
        // For example, 25 is outside 1..20, so the flag is set and the dialog stays open. 18
        // passes and is sent to onConfirm.
        if (inputNumber !in 1..limitNumber) {
            limitState.value = true
        } else {
            onConfirm(inputNumber)
        }
    }

}

/**
 * Appends one digit from a number key, subject to the two checks below.
 */
private fun addNumber(
    inputList: SnapshotStateList<Int>,
    it: Any,
    limitState: MutableState<Boolean>
) {
    // A first digit of 0 is ignored, so the typed value never starts with zero. A 0 after another
    // digit is accepted, e.g. 1 then 0 gives 10.
    if (inputList.isEmpty() && (it as CalculatorNumberModel).text == "0") {
        return
    }
    // 限制最多输入两位数
    if (inputList.size >= 2) {
        // With two digits already typed, further digits are ignored until one is deleted, so the
        // largest value that can be typed is 99.
        return
    }
    inputList.add((it as CalculatorNumberModel).text.toInt())

    // A successful append clears any earlier warning, because the value it referred to has
    // changed.
    limitState.value = false
}
