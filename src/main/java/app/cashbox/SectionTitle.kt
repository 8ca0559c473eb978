package app.cashbox

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppTypography

/** The title of the cash box page's card: the shift's cash drawer. */
@Composable
fun SectionTitle() {
    Text(
        text = stringResource(R.string.shift_cash_drawer),
        style = AppTypography.title().copy(color = AppColors2.textPrimary()),
    )
}
