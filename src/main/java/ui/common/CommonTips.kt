/*
 * Draws a full-width, rounded tip banner whose background, icon and text colour all come from the
 * CommonTipsViewType. Three parallel when expressions map the type to those values. A Row then
 * places an optional icon and the text on the left and an optional arrow on the right. A tap
 * anywhere on the banner goes to onClick and shows no ripple.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.CommonTipsViewType
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun showCommonTips(
    type: CommonTipsViewType,
    text: String,
    showIcon: Boolean = true,
    showArrow: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // WARN uses the same background as PENDING, so on screen the two types differ only by their
    // icon.
    val backgroundColor = when (type) {
        CommonTipsViewType.PENDING -> AppColors.pendingBackground()
        CommonTipsViewType.SUCCESS -> AppColors.successBackground()
        CommonTipsViewType.WARN -> AppColors.pendingBackground()
        CommonTipsViewType.ERROR -> AppColors.errorBackground()
    }

    // Each of these when expressions is used as a value and must cover every enum constant, so
    // adding a type means adding a branch to all three.
    val iconRes = when (type) {
        CommonTipsViewType.PENDING -> R.drawable.ic_tips_pending
        CommonTipsViewType.SUCCESS -> R.drawable.ic_tips_success
        CommonTipsViewType.WARN -> R.drawable.ic_tips_warn
        CommonTipsViewType.ERROR -> R.drawable.ic_tips_error
    }

    // 根据不同视图类型设置对应的文本颜色
    val textColor = when (type) {
        // WARN again takes the pending text colour, and this value also tints the arrow so the two
        // always match.
        CommonTipsViewType.PENDING -> AppColors.pendingText()
        CommonTipsViewType.SUCCESS -> AppColors.successText()
        CommonTipsViewType.WARN -> AppColors.pendingText()
        CommonTipsViewType.ERROR -> AppColors.errorText()
    }

    // 主容器
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = backgroundColor,
                shape = AppShapes.tipsShape()
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickableNoIndication {
                // The click modifier is attached even when onClick is null, and a tap then does
                // nothing.
                onClick?.invoke()
            },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧图标和文本
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧图标
            if (showIcon) {
                // When showIcon is false the text starts right at the left padding, because
                // spacedBy adds its 6.dp gap only between children.
                Image(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
            // 文本内容
            Text(
                text = text,
                style = AppTypography.tipsTextStyle().copy(
                    color = textColor,
                )
            )
        }

        // 右侧箭头图标
        if (showArrow) {
            // The arrow sits outside the weighted inner row and is measured first, so long text
            // wraps in the space left over instead of pushing the arrow off the edge.
            Image(
                painter = painterResource(id = R.drawable.ic_switch_pin_dark_arrow),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(textColor)
            )
        }
    }
}
