/*
 * Draws one selectable row for a refund choice list: a fixed-height clickable Surface with the
 * label and optional value on the left, and the optional subtitle and caption right-aligned on the
 * right. When `selected` is true, a badge also appears before the right-hand text, and taps no
 * longer reach `onSelect`. `highlighted` is only passed to the Surface. `enabled` is passed to the
 * Surface and also sets the colour of the label and subtitle.
 */
package app.orderlist.refund

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.Surface

/**
 * 退款条目组件
 */
@Composable
fun RefundSelectItem(
    label: String,
    value: String? = null,
    subtitle: String? = null,
    caption: String? = null,
    enabled: Boolean,
    selected: Boolean = false,
    highlighted: Boolean = false,
    onSelect: () -> Unit,
) {
    // Keyed on both `selected` and `onSelect`, so the lambda is rebuilt when either changes.
    // Without the `selected` key it would keep an old value. For example, with `selected` false a
    // tap calls `onSelect`; once `selected` becomes true, a tap does nothing.
    var onClick = remember(key1 = selected, key2 = onSelect) {
        { if (!selected) onSelect() }
    }

    // Height is fixed at 68.dp. `highlighted`, not `selected`, feeds the Surface's `selected`
    // parameter, so the two states are independent.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
        selected = highlighted,
        enabled = enabled,
        onClick = onClick
    ) {
        Row(
            Modifier
                .padding(horizontal = 20.dp)
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left column has a fixed 200.dp width; the weighted Row below takes whatever
            // width is left.
            Column(
                Modifier.width(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Enabled rows show the label in the highlight colour; disabled rows show it in
                // white.
                Text(label,
                    style = AppTypography.body().copy(
                        color = if (enabled) AppColors.highlight() else Color.White
                    )
                )

                // Null and empty values are both skipped, so no blank Text or extra 4.dp gap
                // appears under the label.
                if (value?.isNotEmpty() == true) {
                    Text(
                        value,
                        style = AppTypography.caption().copy(
                            color = AppColors.secondary()
                        )
                    )
                }
            }

            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge appears only when selected and sits before the right column, which
                // shrinks to the space that remains.
                if (selected) {
                    Box(
                        modifier = Modifier
                            .height(28.dp)
                            .clip(AppShapes.small())
                            .background(AppColors.badge()),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.bill_number_refunded),
                            style = AppTypography.label().copy(
                                color = AppColors.accent()
                            ),
                            modifier = Modifier.padding(horizontal = 8.dp)
                        )
                    }
                }

                // `weight(1f)` fills the rest of the row and `Alignment.End` pushes both lines to
                // the right edge.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // Same null-or-empty rule as `value`; the colour follows `enabled`, as the
                    // label's does.
                    if (subtitle?.isNotEmpty() == true) {
                        Text(subtitle,
                            style = AppTypography.body().copy(
                                color = if (enabled) AppColors.highlight() else Color.White
                            ),
                        )
                    }

                    // The caption is skipped when null or empty, so a lone subtitle has no
                    // trailing gap.
                    if (caption?.isNotEmpty() == true) {
                        Text(caption,
                            style = AppTypography.caption().copy(
                                color = AppColors.secondary()
                            )
                        )
                    }
                }
            }
        }
    }
}
