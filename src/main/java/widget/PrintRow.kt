package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.util.PriceFormatter
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import theme.AppColors2

/** The customer display's total line: "Total" and [total] (already formatted), in the shop's currency. */
@Composable
fun PrintRow(total: String) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = getScaleValue(60).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.common_total) + "(${PriceFormatter.currencySign})",
            style = TextStyle(
                color = AppColors2.textPrimary(),
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W500,
            )
        )
        Text(
            text = total,
            style = TextStyle(
                color = AppColors2.accent(),
                fontSize = getScaleValue(48).sp,
                fontWeight = FontWeight.W600,
            )
        )
    }
}
