/*
 * Lays out a remark with a dashed vertical line in a 20 dp column to its left. The line's box gets
 * its height from a state value that the remark's onSizeChanged callback sets, so the size
 * measured in one layout pass drives the next composition. Until the first measurement the box is
 * 0 dp high and no line shows.
 */
package milaNix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import theme.AppColors
import ui.common.ExpandRemarkView
import ui.common.CommonVerticalDashDivider

@Composable
fun NewOrderRemarkView(remark: String, expanded: Boolean = true) {
    // Holds the line height in dp, starting at 0 so nothing is drawn before the remark has been
    // measured.
    var height by remember { mutableStateOf(0.dp) }
    // Captured here because the size callback reports pixels and must convert them to dp.
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(20.dp)
                .height(height),
            contentAlignment = Alignment.TopStart
        ) {
            // The start padding places the 1 dp line between 8.5 and 9.5 dp of the 20 dp column,
            // and fillMaxHeight makes it follow the box height.
            CommonVerticalDashDivider(
                Modifier
                    .padding(start = 8.5.dp)
                    .width(1.dp)
                    .fillMaxHeight(),
                AppColors.divider()
            )
        }
        // The side line follows the measured height of the remark text
        ExpandRemarkView(
            modifier = Modifier
                .padding(top = 20.dp)
                .onSizeChanged {
                    // onSizeChanged comes after the top padding, so this is the remark's height
                    // without it; at density 2, 60 px gives 30 dp.
                    val remarkHeight = with(density) { it.height.toDp() }
                    // Adding 20 dp makes up for that top padding, so 30 dp becomes 50 dp and the
                    // line spans both the gap and the text.
                    height = remarkHeight + 20.dp
                },
            remark = remark
        )
    }
}
