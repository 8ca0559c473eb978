/*
 * Draws a filter chip for a stock list: a label, a gap and an arrow icon inside a clipped,
 * bordered 32dp-high box. The border, background and text colours switch to their active variants
 * when the chip is selected or has a nonzero count, while the arrow reflects only the selected
 * flag. The composable holds no state and handles no clicks; the caller supplies every value.
 */
package inventory.stocklist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * With the default count of 0, the chip looks active only while selected; for example, selected =
 * false with count = 2 gives active colours but a downward arrow.
 */
@Composable
fun StockListFilterButton(
    text: String,
    selected: Boolean,
    count: Int = 0
) {
    // One shape is shared by the clip and the border so the outline follows the clipped corners.
    val shape = AppShapes.buttonShape()
    // The button looks inactive only when it is not selected and no filter value is set
    val modifier = Modifier
        .clip(shape)
        .background(Color.White)
        .border(
            width = 1.dp,
            color = if(selected || count != 0) AppColors2.borderActive() else AppColors2.borderInactive(),
            shape = shape
        )
        .background(if(selected || count != 0) Color.White else AppColors2.backgroundInactive())
        .height(32.dp)
        .wrapContentWidth()
        .padding(horizontal = 10.dp, vertical = 6.dp)
    // The padding comes after the fixed height, so the content area is 32 - 12 = 20dp tall, and
    // the row is centred within it.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The minimum width of 96dp gives short labels a common width; longer labels widen the
            // chip through wrapContentWidth.
            Text(
                text = text,
                style = AppTypography.buttonText(),
                color = if(selected || count != 0) AppColors2.textActive() else AppColors2.textInactive(),
                textAlign = TextAlign.Start,
                modifier = Modifier.widthIn(min = 96.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The arrow ignores count and points up only while selected.
            Image(
                painter = painterResource(
                    id = if(selected) R.drawable.ic_arrow_up_grey else R.drawable.ic_arrow_down_grey
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}
