/*
 * Draws one line of a bill's fee breakdown: an optional checkbox icon, a title that fills the
 * spare width, and an amount formatted with currency after an optional prefix. Nothing is emitted
 * for a zero amount unless alwaysShow is set. The caller owns the selection: it passes checked and
 * must change it inside onClick, because the component only renders the state it is given.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppTypography

/**
 * 通用的账单明细视图组件，包含标题和金额，左侧带checkbox（仅当onClick不为空时显示）
 * @param title 明细项标题
 * @param amount 金额
 * @param color 文字颜色，默认白色
 * @param prefix 金额前缀，默认为空
 * @param alwaysShow 是否总是显示（即使金额为0），默认为false
 * @param onLongClick 长按事件回调
 * @param checked 是否选中checkbox
 * @param onClick 点击回调
 * @param modifier Modifier
 */
@Composable
fun SplitBillFeeItemView(
    modifier: Modifier = Modifier,
    title: String,
    color: Color = Color.White,
    amount: Long,
    prefix: String = "",
    alwaysShow: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    checked: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // 如果金额为0且alwaysShow为false，则不显示
    if (amount != 0L || alwaysShow) {
        // Tapping anywhere on the row, title and amount included, calls onClick. spacedBy puts 6dp
        // between the three children even when the first one draws nothing.
        Row(modifier = modifier.clickableNoIndication { onClick?.invoke() }, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // This inner Row is always a child of the outer one. When onClick is null it stays
            // empty, yet the title still starts after the 6dp gap.
            Row{
                if(onClick != null){
                    // Checked draws the white tick on a rounded square in the primary colour.
                    // Unchecked uses a separate drawable on a transparent background, and both are
                    // 24dp.
                    if (checked) {
                        Image(
                            modifier = Modifier
                                .background(AppColors2.primary(), RoundedCornerShape(4.dp))
                                .size(24.dp),
                            painter = painterResource(R.drawable.ic_common_white_select),
                            contentDescription = null,
                            contentScale = ContentScale.FillBounds
                        )
                    } else {
                        Image(
                            modifier = Modifier
                                .background(Color.Transparent, RoundedCornerShape(4.dp))
                                .size(24.dp),
                            painter = painterResource(R.drawable.ic_device_default_unchecked),
                            contentDescription = null,
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
            }
            // weight(1f) gives the title all leftover width, which pushes the amount to the row's
            // right edge.
            Text(
                modifier = Modifier.weight(1f),
                text = title, style = AppTypography.bodyStyle().copy(color = color)
            )
            // The prefix is joined with no space. For example, a prefix of "-" comes directly
            // before whatever PriceFormatter.formatWithCurrency returns for amount.
            Text(
                text = "${prefix}${
                    PriceFormatter.formatWithCurrency(amount)
                }", style = AppTypography.bodyStyle().copy(color = color)
            )
        }
    }
}
