/*
 * Draws the order list's filter chips as a 32dp pill with a label and a 16dp indicator icon.
 * FilterButton does all the drawing. An unselected chip whose isNamedFilter is true gets the
 * active fill, border and text colours. Every other chip is white with neutral colours. The two
 * wrappers only derive isNamedFilter by comparing the label with localized string resources, and
 * they pass no modifiers.
 */
package app.orderlist.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * A null modifier falls back to a plain Modifier, so callers may pass null safely.
 */
@Composable
fun FilterButton(
    modifier: Modifier? = Modifier,
    contentModifier: Modifier = Modifier,
    selected: Boolean,
    isNamedFilter: Boolean,
    text: String,
    onClick: (() -> Unit)? = {}
) {
    // Clip comes before background so the fill follows the button shape. Padding is applied after
    // height, so the 32dp includes the 6dp vertical padding, leaving 20dp for the row.
    Box(
        modifier = (modifier ?: Modifier)
            .clip(AppShapes.button)
            .background(if (!selected && isNamedFilter) AppColors2.activeFill else Color.White)
            .border(
                1.dp,
                if (!selected && isNamedFilter) AppColors2.activeBorder else AppColors2.neutral,
                shape = AppShapes.button
            )
            .height(32.dp)
            .wrapContentWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .clickableNoIndication {
                // With a null onClick the tap is still caught, without a ripple, but nothing runs.
                onClick?.invoke()
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .then(contentModifier)
                .align(Alignment.Center),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The 96dp minimum stops short labels from shrinking the chip. With the 16dp icon and
            // 10dp padding on each side, an unmodified chip is at least 132dp wide.
            Text(
                text = text,
                modifier = Modifier.widthIn(min = 96.dp),
                color = if (!selected && isNamedFilter) AppColors2.activeText else AppColors2.neutral,
                textAlign = TextAlign.Start,
                style = AppTypography.filterLabel
            )
            // Selected is checked first, so a chip that is both selected and named shows the
            // selected indicator tinted neutral.
            Image(
                painter = painterResource(
                    when {
                        selected -> R.drawable.ic_order_filter_indicator_selected
                        isNamedFilter -> R.drawable.ic_order_filter_indicator
                        else -> R.drawable.ic_order_filter_indicator_choosed
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(if (!selected && isNamedFilter) Color.Black else AppColors2.neutral)
            )
        }
    }
}

@Composable
fun FilterLabelButton(
    text: String,
    selected: Boolean,
) {
    FilterButton(
        selected = selected,
        // The label still shows one of the default filter names
        isNamedFilter = when (text) {
            // The label is matched against the current locale's strings on every recomposition. A
            // custom label that happens to equal one of these names is also styled as named.
            stringResource(R.string.order_type),
            stringResource(R.string.order_payment_method),
            stringResource(R.string.order_status),
            stringResource(R.string.order_delivery_method),
            stringResource(R.string.common_all) -> true

            else -> false
        },
        text = text
    )
}

/** The history filters' date button: its label is the date filter's name until a range is chosen. */
object FilterButtonView {
    /**
     * An unselected button keeps the active colours only while its label equals the date name
     * exactly. Any chosen range label turns it neutral.
     */
    @Composable
    fun FilterButton(isSelected: Boolean, enabled: Boolean, buttonName: String, onClick: () -> Unit) {
        // A disabled button still takes the tap but runs nothing, as FilterButton does for a null onClick.
        app.orderlist.filter.FilterButton(
            selected = isSelected,
            isNamedFilter = buttonName == stringResource(R.string.history_list_date),
            text = buttonName,
            onClick = if (enabled) onClick else null,
        )
    }
}
