/*
 * A single-choice dropdown field: the closed box shows the label of the option whose value equals
 * the given value, and tapping it opens a menu listing every option. The open/closed flag is local
 * state. The selected value is owned by the caller: picking an item only reports the value through
 * onValueChange and closes the menu. The box shows the new label only after the caller passes that
 * value back in.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CommonSelect(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    options: List<CommonSelectOption> = emptyList(),
    menuHeight: Dp = 192.dp
) {
    // The flag is remembered, so it survives recomposition but starts closed again whenever this
    // composable re-enters composition.
    val (expanded, setExpanded) = remember { mutableStateOf(false) }
    // With an empty list or a value that no option has, this yields an empty string and the box
    // shows no text. If options share a value, the first one's label is shown.
    val selectedLabel = options.firstOrNull { it.value == value }?.label.orEmpty()

    // onExpandedChange ignores the boolean it is given and simply flips the current flag, so each
    // tap on the box toggles the menu.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { setExpanded(!expanded) }
    ) {
        // Caller size modifiers come before the fixed 200 by 40 dp in the chain, so they constrain
        // that size rather than being overridden by it.
        Row(
            modifier = modifier
                .width(200.dp)
                .height(40.dp)
                .border(1.dp, AppColors.borderColor(), AppShapes.selectShape())
                .padding(start = 12.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The weight gives the label all width left after the arrow and the 12 dp gap, which
            // keeps the arrow at the right edge.
            Text(
                modifier = Modifier.weight(1f),
                text = selectedLabel,
                style = AppTypography.bodyStyle().copy(color = AppColors2.textColor())
            )

            // Rotating by 180 degrees while open turns the down arrow upward.
            Image(
                painter = painterResource(R.drawable.ic_common_down_white),
                contentDescription = null, // 装饰性图标
                modifier = Modifier.rotate(if (expanded) 180f else 0f)
            )
        }
        // The menu is capped at menuHeight and scrolls beyond it. With the default 192 dp and 48
        // dp rows, four items fit. It opens 4 dp below the box.
        CommonDropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                setExpanded(false)
            },
            modifier = Modifier
                .heightIn(max = menuHeight),
            offset = DpOffset(0.dp, 4.dp)
        ) {
            // exposedDropdownSize makes each row as wide as the anchor box.
            options.forEachIndexed { index, option ->
                DropdownMenuItem(
                    onClick = {
                        onValueChange(option.value)
                        setExpanded(false)
                    },
                    modifier = Modifier
                        .exposedDropdownSize()
                        .height(48.dp)
                        .background(Color.White),
                    contentPadding = PaddingValues(0.dp, 0.dp)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // In the 48 dp column the weighted row takes what the divider leaves: 47
                        // dp above a divider, and the full 48 dp on the last row.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Only rows whose value equals the current value get the selected
                            // colour. Long labels wrap to two lines and then end in an ellipsis.
                            Text(
                                text = option.label,
                                style = AppTypography.bodyStyle().copy(color = if (option.value == value) AppColors.selectedTextColor() else AppColors.unselectedTextColor()),
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                        // Dividers separate rows, so the last row has none. With three options,
                        // rows 0 and 1 get one.
                        if (index != options.size - 1) {
                            CommonDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp),
                                color = AppColors.dividerColor()
                            )
                        }
                    }
                }
            }
        }
    }
}
