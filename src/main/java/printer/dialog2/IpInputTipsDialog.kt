/*
 * Shows a tips overlay that explains how to find the printer's IP address, and draws it only while
 * the caller's isShow state is true. A Box stacks three children: a stretched ImageView
 * background, a close icon at the top end, and a column holding the title, the step text and two
 * example images. The column writes its measured height into local state, and that state sizes the
 * background. After one extra recomposition, the backdrop grows to fit the text.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.ext.clickableNoIndication
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun IpInputTipsDialog(
    isShow: MutableState<Boolean>
) {
    // The return comes before remember, so the measured height is dropped while the overlay is
    // hidden and every reopening starts again from zero.
    if (!isShow.value) {
        return
    }
    // measured height of the tips column in pixels
    val height = remember { mutableStateOf(0)}

    // The fixed start and top paddings place the overlay at an offset inside whatever space the
    // caller's layout gives it. The Box takes the height of its tallest child, which is the
    // background.
    Box(
        modifier = Modifier
            .padding(start = 352.dp, top = 153.dp)
            .width(344.dp)
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // The height is the column's measured pixels converted to dp, plus 64dp. For example,
        // 600px at density 2 gives 300dp + 64dp = 364dp. On the first frame the state is still 0,
        // so the background is only 64dp tall until onSizeChanged triggers a recomposition.
        AndroidView(
            factory = IpConnectImageFactory,
            modifier = Modifier
                .width(344.dp)
                .height(with(LocalDensity.current) { height.value.toDp() } + 64.dp)
        )

        Image(
            painter = painterResource(R.drawable.icon_common_dialog_close),
            modifier = Modifier
                .padding(top = 39.dp, end = 37.dp)
                .size(24.dp)
                .align(Alignment.TopEnd)
                .clickableNoIndication {
                   // Clearing the caller's flag makes the next recomposition take the early
                   // return, which removes the whole overlay.
                   isShow.value = false
                },
            contentDescription = null)

        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 40.dp, top = 39.dp)
                .onSizeChanged {
                    // Because onSizeChanged comes after padding in the chain, the reported size
                    // excludes the 39dp top padding. The background adds its own fixed 64dp on top
                    // of it.
                    height.value = it.height
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // tip title
            Text(
                text = stringResource(R.string.how_to_get_your_ip),
                style = AppTypography.dialogTitleStyle().copy(color = AppColors2.dialogTextColor()),
                modifier = Modifier.padding(end = 51.dp)
            )

            Spacer(modifier = Modifier.height(12.dp))

            // tip steps
            Text(
                text = stringResource(R.string.get_your_ip_tip1) + "\n" +
                    stringResource(R.string.get_your_ip_tip2) + "\n" +
                    stringResource(R.string.get_your_ip_tip3) + "\n" +
                    stringResource(R.string.get_your_ip_tip4) + "\n" +
                    stringResource(R.string.get_your_ip_tip5) + "\n" +
                    stringResource(R.string.get_your_ip_tip6),
                modifier = Modifier.padding(end = 37.dp),
                fontSize = 24.sp
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Two example images of 142 by 159dp each sit side by side with a 4dp gap between
            // them.
            Row(
                modifier = Modifier.padding(end = 37.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_ip_connect_tips_1),
                    modifier = Modifier
                        .size(width = 142.dp, height = 159.dp),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(4.dp))
                Image(
                    painter = painterResource(R.drawable.ic_ip_connect_tips_2),
                    modifier = Modifier
                        .size(width = 142.dp, height = 159.dp),
                    contentDescription = null
                )
            }
            // This trailing 24dp spacer counts toward the measured height, so it also lengthens
            // the background.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
