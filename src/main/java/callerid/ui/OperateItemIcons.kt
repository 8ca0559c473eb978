package callerid.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography

/** What the operate cell of the caller's order list shows: the column's title, and each row's arrow. */
object OperateItemIcons {

    @Composable
    fun HeaderIcon() {
        Text(
            text = stringResource(R.string.order_operate),
            style = AppTypography.body().copy(color = AppColors2.textSecondary()),
        )
    }

    @Composable
    fun RowIcon() {
        Image(
            painter = painterResource(R.drawable.ic_arrow_right_black),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
}
