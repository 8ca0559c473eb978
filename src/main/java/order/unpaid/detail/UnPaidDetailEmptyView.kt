package order.unpaid.detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

// The empty state of the order detail panels (UnPaidDetailView, OnlineHistoryDetailView), kept
// apart from UnPaidDetailView so the online history page doesn't wait on the unpaid detail.
@Composable
fun UnPaidDetailEmptyView() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_empty_order),
            modifier = Modifier
                .padding(top = 200.dp)
                .width(160.dp)
                .height(124.dp),
            contentDescription = null,
        )
        Text(
            stringResource(id = R.string.please_select_an_order),
            modifier = Modifier.padding(top = 11.dp),
            style = AppTypography.hintTextStyle().copy(color = AppColors2.hintTextColor())
        )
    }
}
