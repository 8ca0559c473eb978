/*
 * Draws the bottom bar used by the refund steps: an optional hint text on the left, followed by
 * optional Back and Next buttons at the end. Each part is drawn only when its input is given,
 * meaning a non-empty text or a non-null click handler. Callers therefore choose the layout by
 * which arguments they pass, and a call with no arguments gives an empty 80dp row.
 */
package refund

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.tabs.CommonButton
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * nextText defaults to a string resource, which works because default values of a composable are
 * evaluated during composition; nextEnabled affects only the Next button.
 */
@Composable
fun RefundBillBottomView(
    text: String = "",
    onBackClick: (() -> Unit)? = null,
    onNextClick: (() -> Unit)? = null,
    nextEnabled: Boolean = true,
    nextText: String = stringResource(R.string.common_next),
) {

    // spacedBy with Alignment.End puts 12dp between children and pushes the buttons to the right
    // edge when no text fills the space on the left.
    Row(
        modifier = 
            Modifier
        .padding(horizontal =20.dp)
        .fillMaxWidth()
        .height(80.dp),
        verticalAlignment = Alignment.CenterVertically, // 垂直居中
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),//水平排列间距
    ) {
        //文字
        if (text.isNotEmpty()) {
            // Weight 1f measures the text after the buttons, so it gets only the leftover width
            // and a long hint cannot push the buttons out of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = text,
                style = AppTypography.body().copy(color = AppColors.hintText()),
            )
        }
        //返回
        if (onBackClick != null) {
            // Both buttons share a 100dp minimum width, a 40dp height and the same padding, so
            // they line up; only the colour, label and enabled state differ.
            CommonButton(
                backgroundColor = AppColors.secondaryButton(),
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                padding = PaddingValues(horizontal = 8.dp),
                textModifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.common_back),
                onClick = onBackClick,
                textStyle = AppTypography.button().copy(color = Color.White),
            )
        }
        //下一步
        if (onNextClick != null) {
            // Whether this button is drawn depends only on onNextClick being non-null; nextEnabled
            // is passed on as its enabled flag and does not hide it.
            CommonButton(
                backgroundColor = AppColors.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                padding = PaddingValues(horizontal = 8.dp),
                textModifier = Modifier.padding(horizontal = 12.dp),
                text = nextText,
                onClick = onNextClick,
                textStyle = AppTypography.button().copy(color = Color.White),
                enabled = nextEnabled,
            )
        }
    }
}
