/*
 * Draws a 32dp-tall filter button whose background, border, text color, indicator icon and icon
 * tint each follow the same three-way precedence: selected first, then default value, then any
 * other (a non-default choice). FilterButton works out the default-value flag from the label and
 * passes no click action. FilterButtonWithClick builds the shaped container, attaches a click
 * handler without a press indication, and lays out the label and a 16dp icon in a centered row.
 */
package app.delivery.filter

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
import com.fensaren.module_delivery.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * 默认入口：不带点击事件
 */
@Composable
fun FilterButton(
    text: String,
    isSelected: Boolean,
) {
    // The flag is true only when the label exactly equals the localized common_type text; any
    // other label, even one differing only in case or spacing, is treated as a chosen value.
    val isDefaultValue = text == stringResource(R.string.common_type)
    // With a null action, taps are still captured by the container but do nothing.
    FilterButtonWithClick(
        isSelected = isSelected,
        isDefaultValue = isDefaultValue,
        text = text,
        onClickAction = null,
    )
}

/**
 * 筛选按钮视图。
 *
 * - 固定高度 32dp，宽度自适应，文案居左并带右侧指示图标。
 * - 选中态：白底 + 指示图标 ic_order_filter_indicator_selected。
 * - 已选（非默认值）未选中：白底 + 指示图标 ic_order_filter_indicator_choosed。
 * - 默认值未选中：强调色底与边框 + 指示图标 ic_order_filter_indicator（黑色着色）。
 */
@Composable
fun FilterButtonWithClick(
    isSelected: Boolean,
    isDefaultValue: Boolean,
    text: String,
    onClickAction: (() -> Unit)? = {}
) {
    // Modifier order matters: clip comes before background so the fill follows the button shape,
    // and padding comes after height so the 6dp vertical padding sits inside the 32dp, leaving
    // 20dp for content.
    val containerModifier = Modifier
        .clip(AppShapes.buttonShape())
        .background(
            when {
                // Selection wins over the default flag, so a selected default-value button still
                // gets a white fill; only an unselected default button uses the accent background.
                isSelected -> Color.White
                isDefaultValue -> AppColors2.accentBackground()
                else -> Color.White
            }
        )
        .border(
            width = 1.dp,
            color = when {
                isSelected -> AppColors2.neutralContent()
                isDefaultValue -> AppColors2.accentLine()
                else -> AppColors2.neutralContent()
            },
            shape = AppShapes.buttonShape()
        )
        .height(32.dp)
        .wrapContentWidth()
        .padding(horizontal = 10.dp, vertical = 6.dp)

    // The wrapper calls onClickAction only when it is non-null, so a null action leaves the button
    // clickable without any effect.
    val containerClickModifier = containerModifier.clickableNoIndication(onClick = { onClickAction?.invoke() })

    Box(
        modifier = containerClickModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The row is centered inside the box, overriding the box's TopStart content alignment for
        // this child.
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 文案区域（min 96, align left）
            androidx.compose.material.Text(
                text = text,
                modifier = Modifier.widthIn(min = 96.dp),
                style = AppTypography.buttonText(),
                color = when {
                    isSelected -> AppColors2.neutralContent()
                    isDefaultValue -> AppColors2.accentText()
                    else -> AppColors2.neutralContent()
                },
                textAlign = TextAlign.Start
            )

            // gap = 8
            Spacer(modifier = Modifier.width(8.dp))

            // 指示图标，尺寸 16x16
            Image(
                painter = painterResource(
                    when {
                        // Same precedence as the container: selected shows the selected icon,
                        // unselected default shows the plain indicator, and any other unselected
                        // value shows the chosen icon.
                        isSelected -> R.drawable.ic_order_filter_indicator_selected
                        isDefaultValue -> R.drawable.ic_order_filter_indicator
                        else -> R.drawable.ic_order_filter_indicator_choosed
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(
                    when {
                        isSelected -> AppColors2.neutralContent()
                        // Only the unselected default state tints the icon black; the other two
                        // states use the neutral content color.
                        isDefaultValue -> Color.Black
                        else -> AppColors2.neutralContent()
                    }
                )
            )
        }
    }
}
