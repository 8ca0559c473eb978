/*
 * Lays out one payment line as a full-width row with a label on the left and a value on the right.
 * The value is either end-aligned text or composable content supplied by the caller. Callers can
 * replace the sizing of either side through RowScope modifier lambdas and can override both text
 * styles.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import theme.AppColors2
import theme.AppTypography

/**
 * Both modifier lambdas run with the Row as receiver, so they can use weight. A null lambda gives
 * its side weight(1f), so with both defaults each side gets half of the row's width.
 */
@Composable
fun PaymentItemView(
    left: String,
    right: String,
    leftModifier: (RowScope.() -> Modifier)? = null,
    rightModifier: (RowScope.() -> Modifier)? = null,
    leftStyle: TextStyle = AppTypography.bodyStyle().copy(color = AppColors2.labelColor()),
    rightStyle: TextStyle = AppTypography.valueStyle().copy(color = AppColors2.valueColor()),
    rightContent : (@Composable () -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The label stops at two lines and ends with an ellipsis, while the right-hand text has no
        // line limit and wraps.
        Text(
            modifier = leftModifier?.invoke(this) ?: Modifier.weight(1f),
            text = left,
            style = leftStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // Custom content replaces the right-hand text when given
        if(rightContent != null) {
            // Here right, rightModifier and rightStyle go unused, and the content has no RowScope
            // receiver, so it cannot weight itself.
            rightContent.invoke()
        }else{
            // The Box takes the weight so that shorter text still sits at the end edge of its
            // share.
            Box(
                modifier = (rightModifier?.invoke(this) ?: Modifier.weight(1f)),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Text(
                    text = right,
                    textAlign = TextAlign.End,
                    style = rightStyle,
                )
            }
        }
    }
}
