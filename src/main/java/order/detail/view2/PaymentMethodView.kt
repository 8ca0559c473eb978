/*
 * Shows the order's payment method in one row, with a fixed label on the left and the formatted
 * value on the right. The value comes from the payment record of the model that is passed in, and
 * the caller can override both text styles.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import app.order.text.OrderLabels.formatFilterValue
import theme.AppColors2
import theme.AppTypography

@Composable
fun PaymentMethodView(
    orderDetailModel: OrderDetailModel,
    labelStyle: TextStyle = AppTypography.bodyStyle().copy(color = AppColors2.labelColor()),
    valueStyle: TextStyle = AppTypography.bodyStyle().copy(color = AppColors2.paymentMethodColor())
) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = stringResource(R.string.payment_method),
            style = labelStyle,
        )
        // A null payment or a null payment_method becomes an empty string before formatFilterValue
        // formats it under FilterType.PaymentMethod. Only the value has a weight, so the label
        // keeps its natural width and the value takes the rest, cut to one line with an ellipsis.
        Text(
            text = formatFilterValue(FilterType.PaymentMethod, orderDetailModel.payment?.payment_method ?: ""),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = valueStyle,
        )
    }
}
