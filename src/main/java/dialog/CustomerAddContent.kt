package dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerState
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppTypography

/**
 * The selected customer's row at the top of the cart and the bill: icon, name and phone; with
 * needEdit an arrow shows that a tap opens the customer.
 */
@Composable
fun CustomerAddContent(
    modifier: Modifier = Modifier,
    state: CustomerState,
    needEdit: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val customer = state.customerState.value
    Row(
        modifier = modifier.clickableNoIndication { onClick?.invoke() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.customer_icon_black),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = listOfNotNull(customer.name, customer.phone).filter { it.isNotEmpty() }.joinToString("  "),
            modifier = Modifier.weight(1f),
            style = AppTypography.body().copy(color = AppColors.textPrimary()),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (needEdit) {
            Image(
                painter = painterResource(R.drawable.ic_switch_pin_dark_arrow),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
